/*
 * Empty abstract subtype of AdBanner.Helper, adding no members.
 */
package ads;

import com.lordavia.ad.AdBanner;

public abstract class AdBaseHelper extends AdBanner.Helper {
}
