/*
 * Maps view names to integer IDs for findViewById. AdWebActivity looks up the page, title and
 * progress views, and CmccAdLoader looks up the banner views. The class cannot be instantiated.
 */
package com.lordavia.adcmcc;

public final class R$id {
    public static int ad_button = 2131296378;
    public static int ad_image = 2131296420;
    public static int ad_textview = 2131296485;
    public static int ad_textview2 = 2131296486;
    public static int back = 2131296587;
    public static int close = 2131296709;
    public static int iv_close = 2131297160;
    public static int native_ad_unit = 2131298359;
    public static int progressBar1 = 2131298460;
    public static int topBar = 2131298774;
    public static int tv_title = 2131298928;
    public static int view_loading = 2131298966;
    public static int view_retry = 2131298969;
    public static int webView1 = 2131298994;

    private R$id() {
    }
}
