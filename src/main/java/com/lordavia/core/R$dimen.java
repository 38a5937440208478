/*
 * Holds int identifiers for dimension resources; getting a size takes a lookup such as
 * Resources.getDimensionPixelSize.
 */
package com.lordavia.core;

public final class R$dimen {
    /**
     * Private so the class cannot be instantiated.
     */
    private R$dimen() {
    }

    public static int actionbar_height = 2131165266;

    public static int activity_horizontal_margin = 2131165267;

    public static int activity_vertical_margin = 2131165268;

    public static int ad_banner_height = 2131165269;

    public static int ad_banner_width = 2131165270;

    public static int appbar_elevation = 2131165275;

    public static int dialog_max_height = 2131165353;

    public static int divider_size = 2131165395;

    public static int shadow_radius = 2131166328;

    public static int text_mark_bitmap_margin = 2131166371;

    public static int text_size_11 = 2131166373;

    public static int text_size_12 = 2131166374;

    public static int text_size_13 = 2131166375;

    public static int text_size_14 = 2131166376;

    public static int text_size_16 = 2131166377;

    public static int thumbnail_size = 2131166379;
}
