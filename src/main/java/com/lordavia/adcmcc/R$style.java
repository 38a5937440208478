/*
 * Holds the theme's style resource ID; the class cannot be instantiated.
 */
package com.lordavia.adcmcc;

public final class R$style {
    public static int AppTheme = 2131886105;

    private R$style() {
    }
}
