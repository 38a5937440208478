/*
 * Holds the id of the network_security_config XML resource.
 */
package com.lordavia.opensdk.core;

public final class R$xml {
  public static int network_security_config = 2132017158;

  private R$xml() {}
}
