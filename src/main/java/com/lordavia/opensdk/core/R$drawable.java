/*
 * Integer resource ids for the default button selector and for the payment and login icons, held
 * as static fields of an uninstantiable class.
 */
package com.lordavia.opensdk.core;

public final class R$drawable {
  public static int btn_default_selector = 2131230978;

  public static int icon_huawei = 2131231287;

  public static int icon_huawei_r = 2131231288;

  public static int icon_qq_login = 2131231297;

  public static int icon_weixin = 2131231305;

  public static int icon_wx = 2131231307;

  public static int icon_zfb = 2131231309;

  private R$drawable() {}
}
