package com.lordavia.camerarange.util;

import android.app.Activity;

import market.MarketLauncher;

/**
 * Store links of the older settings screen, through the channel's store.
 */
public class AppLinks {
    public static final String PUBLISHER = "Sample Studio";

    public static void openProVersion(Activity activity) {
        MarketLauncher.getInstance().openProVersion(activity, "");
    }

    public static void openMoreApps(Activity activity) {
        MarketLauncher.getInstance().openDeveloperStore(activity, PUBLISHER);
    }

    /**
     * Coupons are for the paid edition, so this opens its store page too.
     */
    public static void openCoupon(Activity activity) {
        openProVersion(activity);
    }
}
