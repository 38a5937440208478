// Stand-in for the Xiaomi ad SDK's splash-ad listener (the SDK is not served); see SplashAd.
package com.xiaomi.ad;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);
}
