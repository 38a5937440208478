/*
 * Holds int identifiers for style and theme resources as public static fields. They are ids passed
 * to calls that take a style or theme resource, not the styles themselves.
 */
package com.lordavia.core;

public final class R$style {
    /**
     * Private so no instance of this holder is created.
     */
    private R$style() {
    }

    public static int ActionSheetDialogAnimation = 2131886080;

    public static int ActionSheetDialogStyle = 2131886081;

    public static int AppButtonTextView = 2131886098;

    public static int AppCompatAlertDialogStyle = 2131886099;

    public static int AppDividerViewStyle = 2131886101;

    public static int AppImageButtonStyle = 2131886102;

    public static int AppRecyclerViewStyle = 2131886103;

    public static int AppTabButtonStyle = 2131886104;

    public static int AppTheme = 2131886105;

    public static int AppTheme_AppBar = 2131886106;

    public static int AppTheme_AppBar_Translucent = 2131886107;

    public static int AppTheme_FullScreen = 2131886108;

    public static int AppTheme_TranslucentStatus = 2131886109;

    public static int BaseAppTheme = 2131886376;

    public static int menu_divider_style = 2131887256;

    public static int permission_pop_anim = 2131887261;

    public static int text_big_style = 2131887270;
}
