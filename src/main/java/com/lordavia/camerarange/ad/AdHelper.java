package com.lordavia.camerarange.ad;

import android.app.Activity;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.DefaultAdListener;

/**
 * Ad set-up for the older screens: makes sure the ad configuration is in place.
 */
public class AdHelper {
    private static AdHelper instance;

    public static synchronized AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * Reads the configuration when the app has not done so yet.
     */
    public void init(Activity activity) {
        if (AdManager.getInstance().getStrategy("main_banner") == null) {
            AdManager.init(activity.getApplication(), "config.json", "", new DefaultAdListener());
        }
    }
}
