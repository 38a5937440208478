/*
 * Int resource ids for the string resources used by the consent, compliance and permission
 * screens. Code passes these ids to resource lookups rather than holding the text itself. The
 * fields are public static and not final, and the private constructor blocks instances.
 */
package com.lordavia.userdatacollection.core;

public final class R$string {
    private R$string() {}
    /**
     * The close_conset entries form one group of three: a label, a cancel text and a tip.
     */
    public static int close_conset = 2131820792;
    public static int close_conset_cancle = 2131820793;
    public static int close_conset_tip = 2131820794;
    public static int consent_Provider_list = 2131820805;
    public static int consent_content = 2131820806;
    public static int consent_label_agree = 2131820807;
    public static int consent_label_back = 2131820808;
    public static int consent_label_skip = 2131820809;
    public static int consent_more = 2131820810;
    public static int consent_title = 2131820811;
    public static int default_link_no_ad_provider = 2131820836;
    public static int label_has_read_policy = 2131821243;
    public static int privacy_policy = 2131821509;
    public static int setting_consent_close_label = 2131821601;
    public static int setting_consent_open_label = 2131821602;
    /**
     * Entries with the udc_ prefix belong to the compliance and permission flow; the unprefixed
     * consent_ entries above form a separate set.
     */
    public static int udc_compliance_title = 2131821841;
    public static int udc_consent_content = 2131821842;
    public static int udc_consent_label_agree = 2131821843;
    public static int udc_consent_label_skip = 2131821844;
    public static int udc_consent_title = 2131821845;
    /**
     * udc_desc_ entries describe permissions. The three read_media entries have a description id
     * but no matching udc_label_ id below.
     */
    public static int udc_desc_access_fine_location = 2131821846;
    public static int udc_desc_access_network_state = 2131821847;
    public static int udc_desc_camera = 2131821848;
    public static int udc_desc_internet = 2131821849;
    public static int udc_desc_query_install_packages = 2131821850;
    public static int udc_desc_read_external_storage = 2131821851;
    public static int udc_desc_read_media_audio = 2131821852;
    public static int udc_desc_read_media_photo = 2131821853;
    public static int udc_desc_read_media_video = 2131821854;
    public static int udc_desc_read_phone_state = 2131821855;
    public static int udc_desc_record_audio = 2131821856;
    public static int udc_desc_wake_lock = 2131821857;
    public static int udc_desc_write_external_storage = 2131821858;
    /**
     * udc_label_ entries include per-permission labels plus general labels such as cancel, confirm
     * and the permission tip title.
     */
    public static int udc_label_about_permission = 2131821859;
    public static int udc_label_access_fine_location = 2131821860;
    public static int udc_label_access_network_state = 2131821861;
    public static int udc_label_camera = 2131821862;
    public static int udc_label_cancel = 2131821863;
    public static int udc_label_confirm = 2131821864;
    public static int udc_label_internet = 2131821865;
    public static int udc_label_permission_tip_title = 2131821866;
    public static int udc_label_query_install_packages = 2131821867;
    public static int udc_label_read_external_storage = 2131821868;
    public static int udc_label_read_phone_state = 2131821869;
    public static int udc_label_record_audio = 2131821870;
    public static int udc_label_request_permission = 2131821871;
    public static int udc_label_set_permission = 2131821872;
    public static int udc_label_wake_lock = 2131821873;
    public static int udc_label_write_external_storage = 2131821874;
    public static int udc_note_attention = 2131821875;
    public static int udc_note_check_agree = 2131821876;
    public static int udc_note_compliance = 2131821877;
    public static int udc_note_compliance_1 = 2131821878;
    public static int udc_note_compliance_2 = 2131821879;
    public static int udc_note_compliance_3 = 2131821880;
    public static int udc_note_request_permission = 2131821881;
    public static int udc_note_welcome = 2131821882;
    /**
     * The two _url entries are ids of string resources, so the URL text itself is held in
     * resources, not in this class.
     */
    public static int udc_privacy_policy_url = 2131821883;
    public static int udc_tip_request_permission = 2131821884;
    public static int udc_user_agreement_url = 2131821885;
    public static int user_agreement = 2131821915;
}
