/*
 * Int resource id for the AppTheme style.
 */
package com.lordavia.userdatacollection.core;

public final class R$style {
    private R$style() {}
    public static int AppTheme = 2131886105;
}
