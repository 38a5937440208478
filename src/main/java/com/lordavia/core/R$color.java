/*
 * Holds int identifiers for colour resources as public static fields. Each is an id to resolve
 * through Resources, not a colour value. The fields are not final, so they are not constant
 * expressions and cannot serve as switch case labels.
 */
package com.lordavia.core;

public final class R$color {
    /**
     * Private so no instance of this holder is made.
     */
    private R$color() {
    }

    public static int ad_background = 2131099676;

    public static int ad_background_light = 2131099677;

    public static int btn_color = 2131099712;

    public static int btn_color_disabled = 2131099713;

    public static int btn_color_disabled_light = 2131099714;

    public static int btn_color_light = 2131099715;

    public static int btn_color_pressed = 2131099716;

    public static int btn_color_pressed_light = 2131099717;

    public static int colorAccent = 2131099732;

    public static int colorPrimary = 2131099742;

    public static int colorPrimaryDark = 2131099743;

    public static int colorPrimaryLight = 2131099746;

    public static int colorPrimaryLighter = 2131099747;

    public static int colorPrimaryTranslucent = 2131099748;

    public static int dark_color_selector = 2131099776;

    public static int file_color_selector = 2131099842;

    public static int google_divider_dark = 2131099845;

    public static int google_divider_white = 2131099846;

    public static int item_divider_dark = 2131100058;

    public static int item_press_dark = 2131100059;

    public static int item_press_light = 2131100060;

    public static int light_color_selector = 2131100119;

    public static int page_background = 2131100666;

    public static int page_background_translucent = 2131100667;

    public static int splash_container_background = 2131100708;

    public static int text_disable_hint_dark = 2131100728;

    public static int text_disable_hint_white = 2131100729;

    public static int text_mask_white = 2131100730;

    public static int text_primary_dark = 2131100732;

    public static int text_primary_white = 2131100733;

    public static int text_secondary_dark = 2131100735;

    public static int text_secondary_white = 2131100736;
}
