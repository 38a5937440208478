/*
 * Layout resource ids; pay_process is the layout WXPayEntryActivity sets before handing off its
 * intent.
 */
package com.lordavia.opensdk.core;

public final class R$layout {
  public static int pay_process = 2131493634;

  public static int pay_progress_layout = 2131493635;

  public static int pop_pay_select = 2131493641;

  public static int sdk_process = 2131493651;

  private R$layout() {}
}
