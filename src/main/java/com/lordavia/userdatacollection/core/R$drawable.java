/*
 * Int resource ids for drawables, including the normal and hl or p variants of the udc button and
 * round-rect backgrounds.
 */
package com.lordavia.userdatacollection.core;

public final class R$drawable {
    private R$drawable() {}
    public static int page_back = 2131231900;
    public static int udc_btn_bg = 2131232172;
    public static int udc_btn_bg_hl = 2131232173;
    public static int udc_round_rect = 2131232174;
    public static int udc_round_rect_hl = 2131232175;
    public static int udc_round_rect_hl_p = 2131232176;
    public static int udc_round_rect_p = 2131232177;
}
