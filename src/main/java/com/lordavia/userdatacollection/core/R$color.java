/*
 * Int resource ids for the colors used by the user-data-collection screens. The private
 * constructor blocks instances. The fields are public and not final, so any caller can reassign
 * them.
 */
package com.lordavia.userdatacollection.core;

public final class R$color {
    private R$color() {}
    public static int colorAccent = 2131099732;
    public static int colorPrimary = 2131099742;
    public static int colorPrimaryDark = 2131099743;
    public static int text_disable_hint_white = 2131100729;
    public static int text_primary_white = 2131100733;
    public static int text_secondary_white = 2131100736;
    public static int udc_link_color = 2131100843;
    public static int udc_negative_button_color = 2131100844;
    public static int udc_positive_button_color = 2131100845;
}
