package util;

import android.content.Context;

import ui.graphics.DisplayUtils;

/**
 * The dp to px conversion under the name the dialogs import; ui.graphics.DisplayUtils does it.
 */
public class AppTokenManager {

    public static int dp2px(Context context, float dpValue) {
        return DisplayUtils.dpToPx(context, dpValue);
    }
}
