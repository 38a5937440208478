/*
 * Holds the integer identifiers of Android string resources as static fields, so code elsewhere
 * can name a string by field and pass the number to the Android resource APIs, such as
 * Context.getString or Resources.getText, which return the text for the current configuration. The
 * class has no logic, and it keeps no state beyond the fields themselves. Each field is static and
 * not final, so every read fetches the field's current value at run time rather than a constant
 * folded into the caller. The 204 fields are sorted by name, and their values rise in that same
 * order.
 */
package com.bytedance.gromore;

/**
 * Declared final, so no subclass can add or hide ids, and every member is static, so the class is
 * used only through its name.
 */
public final class R$string {
  /**
   * The 27 abc_ fields take consecutive values from 0x7f110007 to 0x7f110021, each one greater
   * than the field before it. Each id here must match the one in the app's packaged resource
   * table: a mismatched id makes a lookup return another string or throw
   * Resources.NotFoundException.
   */
  public static int abc_action_bar_home_description = 0x7f110007;

  public static int abc_action_bar_up_description = 0x7f110008;

  public static int abc_action_menu_overflow_description = 0x7f110009;

  public static int abc_action_mode_done = 0x7f11000a;

  public static int abc_activity_chooser_view_see_all = 0x7f11000b;

  public static int abc_activitychooserview_choose_application = 0x7f11000c;

  public static int abc_capital_off = 0x7f11000d;

  public static int abc_capital_on = 0x7f11000e;

  public static int abc_menu_alt_shortcut_label = 0x7f11000f;

  public static int abc_menu_ctrl_shortcut_label = 0x7f110010;

  public static int abc_menu_delete_shortcut_label = 0x7f110011;

  public static int abc_menu_enter_shortcut_label = 0x7f110012;

  public static int abc_menu_function_shortcut_label = 0x7f110013;

  public static int abc_menu_meta_shortcut_label = 0x7f110014;

  public static int abc_menu_shift_shortcut_label = 0x7f110015;

  public static int abc_menu_space_shortcut_label = 0x7f110016;

  public static int abc_menu_sym_shortcut_label = 0x7f110017;

  public static int abc_prepend_shortcut_label = 0x7f110018;

  public static int abc_search_hint = 0x7f110019;

  public static int abc_searchview_description_clear = 0x7f11001a;

  public static int abc_searchview_description_query = 0x7f11001b;

  public static int abc_searchview_description_search = 0x7f11001c;

  public static int abc_searchview_description_submit = 0x7f11001d;

  public static int abc_searchview_description_voice = 0x7f11001e;

  public static int abc_shareactionprovider_share_with = 0x7f11001f;

  public static int abc_shareactionprovider_share_with_application = 0x7f110020;

  public static int abc_toolbar_collapse_description = 0x7f110021;

  /**
   * The value jumps from 0x7f110021 to 0x7f1100ba here, and no field of this class holds any id in
   * between.
   */
  public static int app_name = 0x7f1100ba;

  /**
   * Like every field here, this is an int key, not text: passing it to getString(int) or
   * TextView.setText(int) performs the lookup, while turning it into a String with String.valueOf
   * would show the number itself.
   */
  public static int common_google_play_services_unknown_issue = 0x7f110101;

  /**
   * live_in_loading and live_in_loading_failed, at 0x7f1102c1 and 0x7f1102c2, are the only
   * adjacent pair outside the two long consecutive runs.
   */
  public static int live_in_loading = 0x7f1102c1;

  public static int live_in_loading_failed = 0x7f1102c2;

  public static int search_menu_title = 0x7f110419;

  public static int status_bar_notification_info_overflow = 0x7f110441;

  /**
   * From here to the end, all 171 tt_ fields hold consecutive values from 0x7f11045d to
   * 0x7f110507; for example tt_ad is 0x7f11045e, one past tt_00_00. Giving a new field in this run
   * an id that is already used, without renumbering the fields after it and the resource table
   * with them, would give two names the same id.
   */
  public static int tt_00_00 = 0x7f11045d;

  public static int tt_ad = 0x7f11045e;

  public static int tt_ad_logo_txt = 0x7f11045f;

  public static int tt_agg_page_close = 0x7f110460;

  public static int tt_app_name = 0x7f110461;

  public static int tt_app_privacy_dialog_title = 0x7f110462;

  public static int tt_appdownloader_button_cancel_download = 0x7f110463;

  public static int tt_appdownloader_button_queue_for_wifi = 0x7f110464;

  public static int tt_appdownloader_button_start_now = 0x7f110465;

  /**
   * Because these fields are not compile-time constants, none can serve as a case label in a
   * switch, so code that branches on one of these ids has to compare with if and ==.
   */
  public static int tt_appdownloader_download_percent = 0x7f110466;

  public static int tt_appdownloader_download_remaining = 0x7f110467;

  public static int tt_appdownloader_download_unknown_title = 0x7f110468;

  public static int tt_appdownloader_duration_hours = 0x7f110469;

  public static int tt_appdownloader_duration_minutes = 0x7f11046a;

  public static int tt_appdownloader_duration_seconds = 0x7f11046b;

  public static int tt_appdownloader_jump_unknown_source = 0x7f11046c;

  public static int tt_appdownloader_label_cancel = 0x7f11046d;

  public static int tt_appdownloader_label_cancel_directly = 0x7f11046e;

  public static int tt_appdownloader_label_ok = 0x7f11046f;

  public static int tt_appdownloader_label_reserve_wifi = 0x7f110470;

  public static int tt_appdownloader_notification_download = 0x7f110471;

  public static int tt_appdownloader_notification_download_complete_open = 0x7f110472;

  public static int tt_appdownloader_notification_download_complete_with_install = 0x7f110473;

  public static int tt_appdownloader_notification_download_complete_without_install = 0x7f110474;

  public static int tt_appdownloader_notification_download_continue = 0x7f110475;

  public static int tt_appdownloader_notification_download_delete = 0x7f110476;

  public static int tt_appdownloader_notification_download_failed = 0x7f110477;

  public static int tt_appdownloader_notification_download_install = 0x7f110478;

  public static int tt_appdownloader_notification_download_open = 0x7f110479;

  public static int tt_appdownloader_notification_download_pause = 0x7f11047a;

  public static int tt_appdownloader_notification_download_restart = 0x7f11047b;

  public static int tt_appdownloader_notification_download_resume = 0x7f11047c;

  public static int tt_appdownloader_notification_download_space_failed = 0x7f11047d;

  public static int tt_appdownloader_notification_download_waiting_net = 0x7f11047e;

  public static int tt_appdownloader_notification_download_waiting_wifi = 0x7f11047f;

  public static int tt_appdownloader_notification_downloading = 0x7f110480;

  public static int tt_appdownloader_notification_install_finished_open = 0x7f110481;

  public static int tt_appdownloader_notification_insufficient_space_error = 0x7f110482;

  public static int tt_appdownloader_notification_need_wifi_for_size = 0x7f110483;

  public static int tt_appdownloader_notification_no_internet_error = 0x7f110484;

  public static int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f110485;

  public static int tt_appdownloader_notification_paused_in_background = 0x7f110486;

  public static int tt_appdownloader_notification_pausing = 0x7f110487;

  public static int tt_appdownloader_notification_prepare = 0x7f110488;

  public static int tt_appdownloader_notification_request_btn_no = 0x7f110489;

  public static int tt_appdownloader_notification_request_btn_yes = 0x7f11048a;

  public static int tt_appdownloader_notification_request_message = 0x7f11048b;

  public static int tt_appdownloader_notification_request_title = 0x7f11048c;

  public static int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f11048d;

  public static int tt_appdownloader_resume_in_wifi = 0x7f11048e;

  public static int tt_appdownloader_tip = 0x7f11048f;

  public static int tt_appdownloader_wifi_recommended_body = 0x7f110490;

  public static int tt_appdownloader_wifi_recommended_title = 0x7f110491;

  public static int tt_appdownloader_wifi_required_body = 0x7f110492;

  public static int tt_appdownloader_wifi_required_title = 0x7f110493;

  public static int tt_application_detail = 0x7f110494;

  public static int tt_auto_play_cancel_text = 0x7f110495;

  public static int tt_cancel = 0x7f110496;

  public static int tt_change_other = 0x7f110497;

  public static int tt_click_replay = 0x7f110498;

  public static int tt_comment_num = 0x7f110499;

  public static int tt_comment_num_backup = 0x7f11049a;

  public static int tt_comment_score = 0x7f11049b;

  public static int tt_common_download_app_detail = 0x7f11049c;

  public static int tt_common_download_app_privacy = 0x7f11049d;

  public static int tt_common_download_cancel = 0x7f11049e;

  public static int tt_confirm_download = 0x7f11049f;

  public static int tt_confirm_download_have_app_name = 0x7f1104a0;

  public static int tt_dislike_comment_hint = 0x7f1104a1;

  public static int tt_dislike_feedback_repeat = 0x7f1104a2;

  public static int tt_dislike_feedback_success = 0x7f1104a3;

  public static int tt_dislike_header_tv_back = 0x7f1104a4;

  public static int tt_dislike_header_tv_title = 0x7f1104a5;

  public static int tt_dislike_other_suggest = 0x7f1104a6;

  public static int tt_dislike_other_suggest_out = 0x7f1104a7;

  public static int tt_dislike_submit = 0x7f1104a8;

  public static int tt_download = 0x7f1104a9;

  public static int tt_download_finish = 0x7f1104aa;

  public static int tt_ecomm_page_reward_acquire = 0x7f1104ab;

  public static int tt_ecomm_page_reward_slide_tip = 0x7f1104ac;

  public static int tt_ecomm_page_reward_tip = 0x7f1104ad;

  public static int tt_ensure_exit = 0x7f1104ae;

  public static int tt_feedback = 0x7f1104af;

  public static int tt_full_screen_skip_tx = 0x7f1104b0;

  public static int tt_image_download_apk = 0x7f1104b1;

  public static int tt_install = 0x7f1104b2;

  public static int tt_label_cancel = 0x7f1104b3;

  public static int tt_label_ok = 0x7f1104b4;

  public static int tt_live_back_btn = 0x7f1104b5;

  public static int tt_live_fans_text = 0x7f1104b6;

  public static int tt_live_feed_btn = 0x7f1104b7;

  public static int tt_live_feed_logo = 0x7f1104b8;

  public static int tt_live_finish = 0x7f1104b9;

  public static int tt_live_full_reward_btn = 0x7f1104ba;

  public static int tt_live_loading_btn = 0x7f1104bb;

  public static int tt_live_loading_text = 0x7f1104bc;

  public static int tt_live_watch_text = 0x7f1104bd;

  public static int tt_logo_cn = 0x7f1104be;

  public static int tt_logo_en = 0x7f1104bf;

  /**
   * The fields are public, static and not final, so any class can assign a new number to one.
   * After such an assignment, every later read, including a lookup through Context.getString, uses
   * the new number.
   */
  public static int tt_mediation_format_adapter_name = 0x7f1104c0;

  public static int tt_mediation_format_error_msg = 0x7f1104c1;

  public static int tt_mediation_format_no_ad_error_msg = 0x7f1104c2;

  public static int tt_mediation_format_setting_error_msg = 0x7f1104c3;

  public static int tt_mediation_format_show_success_msg = 0x7f1104c4;

  public static int tt_mediation_format_success_msg = 0x7f1104c5;

  public static int tt_mediation_label_cancel = 0x7f1104c6;

  public static int tt_mediation_label_ok = 0x7f1104c7;

  public static int tt_mediation_permission_denied = 0x7f1104c8;

  public static int tt_mediation_request_permission_descript_external_storage = 0x7f1104c9;

  public static int tt_mediation_request_permission_descript_location = 0x7f1104ca;

  public static int tt_mediation_request_permission_descript_read_phone_state = 0x7f1104cb;

  /**
   * Every value here begins with 0x7f11, so none is 0, which the Android resource APIs treat as no
   * resource.
   */
  public static int tt_no_network = 0x7f1104cc;

  public static int tt_open_app_detail_developer = 0x7f1104cd;

  public static int tt_open_app_detail_privacy = 0x7f1104ce;

  public static int tt_open_app_detail_privacy_list = 0x7f1104cf;

  public static int tt_open_app_name = 0x7f1104d0;

  public static int tt_open_app_version = 0x7f1104d1;

  public static int tt_open_landing_page_app_name = 0x7f1104d2;

  public static int tt_permission_denied = 0x7f1104d3;

  public static int tt_permission_list = 0x7f1104d4;

  public static int tt_privacy_back = 0x7f1104d5;

  public static int tt_privacy_policy = 0x7f1104d6;

  public static int tt_privacy_start_download = 0x7f1104d7;

  public static int tt_quit = 0x7f1104d8;

  public static int tt_request_permission_descript_external_storage = 0x7f1104d9;

  public static int tt_request_permission_descript_location = 0x7f1104da;

  public static int tt_request_permission_descript_read_phone_state = 0x7f1104db;

  public static int tt_retain_tips_message = 0x7f1104dc;

  public static int tt_reward_auto_jump_live = 0x7f1104dd;

  public static int tt_reward_empty = 0x7f1104de;

  public static int tt_reward_feedback = 0x7f1104df;

  public static int tt_reward_full_skip_count_down = 0x7f1104e0;

  public static int tt_reward_live_dialog_btn_text = 0x7f1104e1;

  public static int tt_reward_live_dialog_cancel_count_down_text = 0x7f1104e2;

  public static int tt_reward_live_dialog_cancel_text = 0x7f1104e3;

  public static int tt_reward_live_grant = 0x7f1104e4;

  public static int tt_reward_screen_skip_tx = 0x7f1104e5;

  public static int tt_reward_slip_up_lp_tip = 0x7f1104e6;

  public static int tt_reward_slip_up_tip = 0x7f1104e7;

  public static int tt_reward_slip_up_tip2 = 0x7f1104e8;

  public static int tt_slide_up_3d = 0x7f1104e9;

  public static int tt_splash_backup_ad_btn = 0x7f1104ea;

  public static int tt_splash_backup_ad_title = 0x7f1104eb;

  public static int tt_splash_brush_mask_hint = 0x7f1104ec;

  public static int tt_splash_brush_mask_title = 0x7f1104ed;

  public static int tt_splash_click_bar_text = 0x7f1104ee;

  public static int tt_splash_default_click_shake = 0x7f1104ef;

  public static int tt_splash_rock_desc = 0x7f1104f0;

  public static int tt_splash_rock_text = 0x7f1104f1;

  public static int tt_splash_rock_top = 0x7f1104f2;

  public static int tt_splash_rock_top_text = 0x7f1104f3;

  public static int tt_splash_skip_tv_text = 0x7f1104f4;

  public static int tt_splash_wriggle_text = 0x7f1104f5;

  public static int tt_splash_wriggle_top_text = 0x7f1104f6;

  public static int tt_splash_wriggle_top_text_style_17 = 0x7f1104f7;

  public static int tt_text_privacy_app_version = 0x7f1104f8;

  public static int tt_text_privacy_development = 0x7f1104f9;

  public static int tt_tip = 0x7f1104fa;

  public static int tt_unlike = 0x7f1104fb;

  /**
   * tt_video_bytesize, tt_video_bytesize_M and tt_video_bytesize_MB are three separate ids,
   * 0x7f1104fc to 0x7f1104fe, whose names differ only in suffix and letter case. When changing a
   * caller, pick the field by its exact name.
   */
  public static int tt_video_bytesize = 0x7f1104fc;

  public static int tt_video_bytesize_M = 0x7f1104fd;

  public static int tt_video_bytesize_MB = 0x7f1104fe;

  public static int tt_video_continue_play = 0x7f1104ff;

  public static int tt_video_dial_phone = 0x7f110500;

  public static int tt_video_dial_replay = 0x7f110501;

  public static int tt_video_download_apk = 0x7f110502;

  public static int tt_video_mobile_go_detail = 0x7f110503;

  public static int tt_video_retry_des_txt = 0x7f110504;

  public static int tt_video_without_wifi_tips = 0x7f110505;

  public static int tt_web_title_default = 0x7f110506;

  /**
   * tt_will_play closes the run at 0x7f110507, the highest value in the class. To keep the run
   * unbroken, a field added after it in name order needs 0x7f110508 in both this class and the
   * resource table.
   */
  public static int tt_will_play = 0x7f110507;

  /**
   * This private constructor is the only one, so no code outside the class can create an instance,
   * and the fields are read through the class name.
   */
  private R$string() {}
}
