/*
 * Holds the int resource id of the tencent_auth_scheme string.
 */
package com.lordavia.opensdk.qq;

public final class R$string {
  public static int tencent_auth_scheme = 2131821652;
  private R$string() {}
}
