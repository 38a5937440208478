package com.lordavia.ad;

import java.util.ArrayList;
import java.util.List;

import adview.AdEventSource;

/**
 * Listeners that hear every ad event of the app, registered by whoever wants them.
 */
public class AdEventRegistry implements AdEventSource {
    private static AdEventRegistry instance;
    private final List<AdEventListener> listeners = new ArrayList<>();

    public static synchronized AdEventRegistry getInstance() {
        if (instance == null) {
            instance = new AdEventRegistry();
        }
        return instance;
    }

    public synchronized void register(AdEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(AdEventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(String key, String event) {
        List<AdEventListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AdEventListener listener : copy) {
            listener.onAdEvent(key, event);
        }
    }
}
