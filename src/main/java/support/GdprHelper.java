package support;

import android.content.Context;

import consent.ConsentHelper;

/**
 * The user's GDPR consent to personalised ads, as kept by ConsentHelper.
 */
public class GdprHelper {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public boolean isConsented(Context context) {
            return ConsentHelper.isPersonalized(context);
        }

        public void revokeConsent(Context context) {
            ConsentHelper.setPersonalized(context, false);
        }
    }
}
