package com.lordavia.ad;

import android.util.Log;

/**
 * The app-wide ad listener MyApp installs: it logs every ad event.
 */
public class DefaultAdListener implements AdManager.Listener {
    @Override
    public void onAdEvent(String key, String event) {
        Log.i("AdManager", key + ": " + event);
    }
}
