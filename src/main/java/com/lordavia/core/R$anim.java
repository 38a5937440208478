/*
 * Holds int identifiers for animation resources as public static fields, one per name. They are
 * ids for resource lookup, not the animations themselves.
 */
package com.lordavia.core;

public final class R$anim {
    /**
     * Private so the class only groups static fields and is never instantiated.
     */
    private R$anim() {
    }

    public static int fade_in = 2130772031;

    public static int fade_in_out_reverse = 2130772033;

    public static int fade_out = 2130772034;

    public static int fade_pop_in_from_center = 2130772036;

    public static int fade_pop_out_to_center = 2130772037;

    public static int slide_in_from_bottom = 2130772062;

    public static int slide_in_from_left = 2130772063;

    public static int slide_in_from_right = 2130772064;

    public static int slide_in_from_top = 2130772065;

    public static int slide_out_to_bottom = 2130772068;

    public static int slide_out_to_left = 2130772069;

    public static int slide_out_to_right = 2130772070;

    public static int slide_out_to_top = 2130772071;

    public static int slide_pop_in_from_bottom = 2130772073;

    public static int slide_pop_out_to_bottom = 2130772074;
}
