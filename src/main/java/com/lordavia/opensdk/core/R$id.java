/*
 * View id constants for the man and message views, and for the line and text view of each payment
 * option row.
 */
package com.lordavia.opensdk.core;

public final class R$id {
  public static int man = 2131298005;

  public static int message = 2131298040;

  public static int pay_huawei_line = 2131298430;

  public static int pay_huawei_tv = 2131298431;

  public static int pay_weixin_line = 2131298432;

  public static int pay_weixin_tv = 2131298433;

  public static int pay_zhifu_line = 2131298434;

  public static int pay_zhifu_tv = 2131298435;

  private R$id() {}
}
