package adsdk;

import ads.AdEntity;

/**
 * Listener of a plain ad placed in a container.
 */
public interface AdEventListener extends AdEntity.Listener {
    void onAdFailed(String message);

    void onAdShow();

    void onAdClose();

    void onAdClick();
}
