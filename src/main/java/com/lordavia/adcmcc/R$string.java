/*
 * Maps string resource names to integer IDs used to look up text. The class has no instances.
 */
package com.lordavia.adcmcc;

public final class R$string {
    public static int _skip = 2131820550;
    public static int ad_loading = 2131820582;
    public static int ad_retry = 2131820584;
    public static int ad_tips = 2131820585;
    public static int page_title = 2131821459;

    private R$string() {
    }
}
