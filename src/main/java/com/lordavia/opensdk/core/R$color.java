/*
 * Integer resource ids for the button-pressed colour and for the payment popup's line, text and
 * background colours.
 */
package com.lordavia.opensdk.core;

public final class R$color {
  public static int btn_default_pressed = 2131099718;

  public static int pay_pop_line_color = 2131100668;

  public static int pay_pop_text_color = 2131100669;

  public static int pay_pop_window_bg = 2131100670;

  private R$color() {}
}
