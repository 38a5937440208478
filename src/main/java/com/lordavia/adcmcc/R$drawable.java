/*
 * Maps drawable resource names to integer IDs used to look up images. The private constructor
 * keeps the class from being instantiated.
 */
package com.lordavia.adcmcc;

public final class R$drawable {
    public static int ad_icon = 2131230807;
    public static int ad_icon_big = 2131230808;
    public static int back = 2131230851;
    public static int cmcc_banner_close = 2131231005;
    public static int ic_banner_close = 2131231242;
    public static int page_back = 2131231900;
    public static int page_close = 2131231901;
    public static int page_close_black = 2131231902;

    private R$drawable() {
    }
}
