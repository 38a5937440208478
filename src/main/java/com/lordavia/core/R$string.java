/*
 * Holds int identifiers for string resources as public static fields, one per name. Text is
 * obtained through a lookup such as Context.getString. Because the fields are static but not
 * final, they are not compile-time constants and cannot appear as switch case labels or annotation
 * values.
 */
package com.lordavia.core;

public final class R$string {
    /**
     * Private so the class only groups static fields and is never instantiated.
     */
    private R$string() {
    }

    public static int _skip = 2131820550;

    public static int business_email = 2131820756;

    public static int close_app = 2131820791;

    public static int desc_access_fine_location = 2131820841;

    public static int desc_read_external_storage = 2131820845;

    public static int desc_read_phone_state = 2131820847;

    public static int desc_write_external_storage = 2131820848;

    public static int dlg_rate_notification = 2131820854;

    public static int feedback = 2131820931;

    public static int feedback_mail_tips = 2131820936;

    public static int get_more = 2131820952;

    public static int get_more_download_directly = 2131820953;

    public static int get_more_other_app = 2131820955;

    public static int get_more_request_coupon = 2131820956;

    public static int go_to_rate = 2131820964;

    public static int goto_now = 2131820965;

    public static int install_genuine = 2131821179;

    public static int invalid_package_error = 2131821185;

    public static int label_about_permission = 2131821242;

    public static int label_set_permission = 2131821244;

    public static int loading = 2131821252;

    public static int no_thanks = 2131821406;

    public static int permission_access_location = 2131821472;

    public static int plus_generic_error = 2131821506;

    public static int privacypolicy_link = 2131821510;

    public static int remove_ad = 2131821540;

    public static int request_permissions = 2131821546;

    public static int send_mail = 2131821597;

    public static int share = 2131821605;

    public static int share_content = 2131821606;

    public static int share_failed = 2131821608;

    public static int share_start = 2131821609;

    public static int share_success = 2131821610;

    public static int sure_exit_app = 2131821647;

    public static int tip_request_permission = 2131821656;

    public static int title_goto_comment = 2131821657;

    public static int un_find_email = 2131821886;

    public static int warn_request_permission = 2131821992;
}
