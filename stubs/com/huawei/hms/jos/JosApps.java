package com.huawei.hms.jos;

import android.app.Activity;

/**
 * Stand-in for Huawei JOS's entry point (the HMS SDK is not served here).
 */
public class JosApps {

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
