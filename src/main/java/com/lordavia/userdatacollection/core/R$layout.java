/*
 * Int resource ids for layouts, including the consent, tip, compliance and rationale dialogs and a
 * webview activity.
 */
package com.lordavia.userdatacollection.core;

public final class R$layout {
    private R$layout() {}
    public static int activity_webview = 2131492944;
    public static int consent_dlg = 2131492976;
    public static int tip_dlg = 2131493672;
    public static int udc_compliance_dlg = 2131493689;
    public static int udc_rationale_dlg = 2131493690;
    public static int udc_web_compliance_dlg = 2131493691;
}
