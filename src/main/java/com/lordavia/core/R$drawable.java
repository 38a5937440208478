/*
 * Holds int identifiers for drawable resources as public static fields, used for resource lookup.
 */
package com.lordavia.core;

public final class R$drawable {
    private R$drawable() {
    }

    public static int bottom_dialog_bg = 2131230966;

    public static int bottom_dialog_window_bg = 2131230967;

    public static int btn_bg_selector_light = 2131230971;

    public static int genuine_btn_bg_selector = 2131231094;

    public static int permissions_tip_pop_bg = 2131231904;

    public static int primary_btn_bg_selector = 2131231911;

    public static int primary_btn_bg_selector_no_corner = 2131231912;

    public static int star = 2131231980;
}
