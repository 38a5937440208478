package ui.graphics;

import android.content.Context;
import android.content.res.Resources;

public abstract class DisplayUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dpValue dp值
     * @return number of px
     */
    public static int dpToPx(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest. Example: 10dp at density 2.75 gives 27.5 + 0.5, so 28px.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * dp to px with the system's density, for callers without a Context.
     */
    public static int dpToPx(int dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
