/*
 * Layout IDs; AdWebActivity passes activity_cmcc_ad_web to setContentView.
 */
package com.lordavia.adcmcc;

public final class R$layout {
    public static int activity_cmcc_ad_web = 2131492905;
    public static int layout_cmcc_banner = 2131493436;

    private R$layout() {
    }
}
