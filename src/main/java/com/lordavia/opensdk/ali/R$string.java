/*
 * Holds the id of the alipay_scheme string resource read when authorisation starts.
 */
package com.lordavia.opensdk.ali;

public final class R$string {
  public static int alipay_scheme = 2131820722;

  private R$string() {}
}
