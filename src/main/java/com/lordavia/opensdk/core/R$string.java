/*
 * Integer ids of the core module's string resources. They cover payment option labels and the
 * payment, order, subscription and login error messages. alipay_no is the text
 * AliOpenSdkProcessActivity shows in a long toast when no Alipay client is installed.
 */
package com.lordavia.opensdk.core;

public final class R$string {
  public static int alipay_no = 2131820721;

  public static int has_abnormity_order = 2131820968;

  public static int has_subscribe_order = 2131820969;

  public static int huawei = 2131821154;

  public static int in_processing = 2131821167;

  public static int no_support = 2131821405;

  public static int no_wx = 2131821407;

  public static int not_init_login_mode = 2131821410;

  public static int not_init_paymode = 2131821411;

  public static int not_support_pay_huawei = 2131821413;

  public static int open_edit_subscribe_faild = 2131821420;

  public static int order_error = 2131821457;

  public static int pay_error = 2131821469;

  public static int pay_error_has_sub = 2131821470;

  public static int select_pay = 2131821595;

  public static int weixin = 2131821999;

  public static int work_no = 2131822001;

  public static int zhifubao = 2131822037;

  private R$string() {}
}
