package com.lordavia.ad;

import adview.AdEventSource;

/**
 * The app-wide registry of ad-event listeners. Nothing in the app registers one (AdManager's
 * listener hears every ad event), so it holds none; a screen unregisters its own when it goes.
 */
public class AdEventRegistry implements AdEventSource {
    private static AdEventRegistry instance;

    public static synchronized AdEventRegistry getInstance() {
        if (instance == null) {
            instance = new AdEventRegistry();
        }
        return instance;
    }

    public void unregister(AdEventListener listener) {
    }
}
