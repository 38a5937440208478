/*
 * Maps color resource names to integer IDs for lookup through the Android resources API. The
 * fields are static and not final, and the private constructor prevents instances.
 */
package com.lordavia.adcmcc;

public final class R$color {
    public static int ad_action_color = 2131099675;
    public static int ad_skip_color = 2131099688;
    public static int ad_tips_background_color = 2131099689;
    public static int ad_tips_text_color = 2131099690;
    public static int primary_white = 2131100691;
    public static int text_disable_hint_dark = 2131100728;
    public static int text_disable_hint_white = 2131100729;
    public static int text_primary_dark = 2131100732;
    public static int text_primary_white = 2131100733;
    public static int text_secondary_dark = 2131100735;
    public static int text_secondary_white = 2131100736;

    private R$color() {
    }
}
