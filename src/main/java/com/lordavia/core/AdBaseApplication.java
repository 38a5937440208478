/*
 * Keeps app-wide flags that ad code can read to decide whether to show an ad, mainly when the app
 * comes back to the foreground. An inner ActivityLifecycleTracker counts started activities. The
 * first start sets showAdOnStart and clears inBackground, and the last stop sets inBackground. The
 * class also takes ad configuration load results, hands the configuration to AdManager, and sends
 * an in-package broadcast so a waiting screen can go on.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdsConfigHelper;
import com.lordavia.ad.strategy.AdsConfig;

public class AdBaseApplication extends MultiDexApplication implements AdsConfigHelper.ConfigLoadListener {
    /**
     * Set on every return to the foreground; only disableShowAdOnStart clears it.
     */
    public boolean showAdOnStart = false;
    /**
     * Set by onSplashStart; resetAdState does not clear it.
     */
    public boolean adShown = false;
    public boolean resumedFromAd = false;
    public boolean inBackground = false;
    public boolean adShowing = false;
    /**
     * Shares its name with the skipNextAd() method, which sets it; Java keeps fields and methods
     * apart.
     */
    public boolean skipNextAd = false;
    public ActivityLifecycleTracker activityTracker;

    public boolean isAdShowing() {
        return adShowing;
    }

    public boolean isSkipNextAd() {
        return skipNextAd;
    }

    public boolean isShowAdOnStart() {
        return showAdOnStart;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isAdShown() {
        return adShown;
    }

    /**
     * Leaves adShown and showAdOnStart untouched.
     */
    public void resetAdState() {
        resumedFromAd = false;
        skipNextAd = false;
        inBackground = false;
        adShowing = false;
    }

    public void setAdShowing() {
        adShowing = true;
    }

    /**
     * The splash screen, with its ad, has started: from now on an ad counts as shown.
     */
    public void onSplashStart() {
        adShown = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The anonymous listener overrides nothing, so AdManager only gets the listener's
        // inherited behaviour.
        AdManager.getInstance().setListener(new AdManager.Listener() {
        });

        // Registered in onCreate so the tracker sees every activity start from then on.
        activityTracker = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(activityTracker);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this unregistering is not
        // relied on for ordinary process death.
        if (activityTracker != null) {
            unregisterActivityLifecycleCallbacks(activityTracker);
        }
        super.onTerminate();
    }

    /**
     * Also clears adShowing, so a skipped ad is not treated as currently showing.
     */
    public void skipNextAd() {
        adShowing = false;
        skipNextAd = true;
    }

    // Counts started activities to detect when the app moves to the foreground or background
    public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities between onStart and onStop.
         */
        public int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before the increment, so only the 0 → 1 step counts as entering the
            // foreground. When activity A opens B, B starts before A stops (1 → 2 → 1), so no
            // background step occurs.
            if (startedCount == 0) {
                enableShowAdOnStart();
                enterForeground();
            }
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decremented before the check, so only the 1 → 0 step counts as entering the
            // background; a rotation gives 1 → 0 → 1 and so also re-enables showAdOnStart.
            startedCount--;
            if (startedCount == 0) {
                enterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }


    public final void enableShowAdOnStart() {
        showAdOnStart = true;
    }

    public void disableShowAdOnStart() {
        showAdOnStart = false;
    }

    public void enterForeground() {
        inBackground = false;
    }

    public void enterBackground() {
        inBackground = true;
    }

    /**
     * AdManager always gets the configuration, but the broadcast goes out only for a non-default
     * configuration.
     */
    @Override
    public void onConfigurationLoaded(AdsConfig adsConfig, boolean isDefaultConfig) {
        AdManager.getInstance().setAdsConfig(adsConfig);

        if (!isDefaultConfig) {
            sendConfigurationBroadcast();
        }
    }

    /**
     * The splash waits for this broadcast, so it is sent when loading failed too.
     */
    @Override
    public void onConfigurationLoadFailed() {
        sendConfigurationBroadcast();
    }

    public final void sendConfigurationBroadcast() {
        Intent intent = new Intent("com.lordavia.ad.action.configuration.load");
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
