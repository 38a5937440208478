/*
 * Resource id constants for the two bottom push animations; the class cannot be instantiated.
 */
package com.lordavia.opensdk.core;

public final class R$anim {
  public static int push_bottom_in = 2130772057;

  public static int push_bottom_out = 2130772058;

  private R$anim() {}
}
