/*
 * Holds int identifiers for layout resources as public static fields; inflating one needs a
 * LayoutInflater call with the id.
 */
package com.lordavia.core;

public final class R$layout {
    private R$layout() {
    }

    public static int dialog_bottom_exit = 2131492995;

    public static int dialog_native_ad = 2131493016;

    public static int express_ad_view_item = 2131493033;

    public static int item_native_ad = 2131493230;

    public static int item_permission = 2131493231;

    public static int layout_comment_dialog = 2131493437;

    public static int layout_five_star = 2131493439;

    public static int no_data_view_item = 2131493613;

    public static int permission_request_dialog = 2131493636;

    public static int pop_permissions_tip = 2131493642;
}
