package com.lordavia.ad;

/**
 * Implemented by screens that react to an ad event.
 */
public interface AdEventCallback {
    void onAdEvent();
}
