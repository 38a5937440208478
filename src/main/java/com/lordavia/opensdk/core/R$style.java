/*
 * Style resource ids for the progress dialog, the default dialog, and the payment popup's
 * animation, line and text.
 */
package com.lordavia.opensdk.core;

public final class R$style {
  public static int ProgressActivityDialogStyle = 2131886486;

  public static int default_dialog = 2131887235;

  public static int pay_pop_anim = 2131887257;

  public static int pay_pop_line_style = 2131887258;

  public static int pay_pop_text_style = 2131887259;

  private R$style() {}
}
