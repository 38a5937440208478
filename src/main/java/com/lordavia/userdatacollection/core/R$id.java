/*
 * Int identifiers for views, collected in one class that cannot be instantiated. The fields are
 * public static and not final, so code that reads them gets whatever value is current, and a
 * reassignment anywhere changes every later lookup.
 */
package com.lordavia.userdatacollection.core;

public final class R$id {
    private R$id() {}
    public static int alertMessage = 2131296550;
    public static int alertTitle = 2131296551;
    public static int anchor1 = 2131296558;
    public static int anchor2 = 2131296559;
    public static int attention = 2131296581;
    public static int back = 2131296587;
    public static int btn_cancel = 2131296634;
    public static int btn_confirm = 2131296639;
    public static int buttonPanel = 2131296655;
    public static int checkbox_read_policy = 2131296688;
    public static int contentPanel = 2131296740;
    /**
     * message1 to message3 are three separate ids; nothing here ties them together beyond their
     * names.
     */
    public static int message1 = 2131298041;
    public static int message2 = 2131298042;
    public static int message3 = 2131298043;
    public static int msg_body = 2131298328;
    public static int msg_header = 2131298329;
    public static int myProgressBar = 2131298355;
    public static int permission_tip = 2131298441;
    public static int pp_webview = 2131298450;
    public static int scrollView = 2131298572;
    public static int titleDivider = 2131298757;
    public static int topBar = 2131298774;
    public static int topPanel = 2131298775;
    public static int tv_title = 2131298928;
    public static int webview = 2131298995;
}
