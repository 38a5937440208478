/*
 * Holds int identifiers for views as public static fields. A lookup such as findViewById takes
 * these ids.
 */
package com.lordavia.core;

public final class R$id {
    private R$id() {
    }

    public static int ad_container = 2131296397;

    public static int btn_cancel = 2131296634;

    public static int btn_ok = 2131296643;

    public static int btn_sure = 2131296645;

    public static int list1 = 2131297934;

    public static int msg = 2131298327;

    public static int rate_prompt_layout = 2131298476;

    public static int root = 2131298512;

    public static int title = 2131298756;

    public static int tvTip = 2131298825;

    public static int tv_message = 2131298886;

    public static int tv_text = 2131298926;

    public static int tv_tips = 2131298927;

    public static int tv_title = 2131298928;

    public static int txt_notification_content = 2131298941;
}
