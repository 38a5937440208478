package helper;

import android.app.Activity;

/**
 * Common helper bound to the screen that created it (the settings screens keep one).
 */
public class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
