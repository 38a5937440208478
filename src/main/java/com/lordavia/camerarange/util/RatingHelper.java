package com.lordavia.camerarange.util;

import android.app.Activity;

import market.MarketLauncher;

/**
 * "Rate us": opens this app's page in the channel's store.
 */
public class RatingHelper {
    public static void openRating(Activity activity) {
        MarketLauncher.getInstance().openStore(activity, activity.getPackageName());
    }
}
