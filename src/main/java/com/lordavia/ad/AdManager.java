package com.lordavia.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;

import adview.AdEventSource;

/**
 * Holds the ad configuration and hands out its strategies. The configuration shipped as an asset is
 * read at start; loadConfiguration replaces it and then counts as loaded.
 */
public class AdManager {
    /**
     * App-wide listener of ad events; every method has a default.
     */
    public interface Listener extends AdEventSource.AdEventListener {
    }

    private static AdManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private AdsConfig adsConfig;
    private boolean configLoaded = false;
    private Listener listener;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Reads the configuration from the asset. An Application that is a ConfigLoadListener hears it
     * as the default configuration.
     */
    public static void init(Application application, String configAsset, String channel, Listener listener) {
        AdManager manager = getInstance();
        manager.application = application;
        manager.listener = listener;
        manager.deliver(AdsConfigHelper.load(application, configAsset), true);
    }

    /**
     * Fetches the configuration for this version and channel. No configuration server is part of
     * the app, so the configuration init read from the asset stands in for it. The result comes on
     * the main thread, after this returns; the configuration then counts as loaded, also when it
     * failed, so the splash goes on.
     */
    public void loadConfiguration(final int versionCode, final String channel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                configLoaded = true;
                deliver(adsConfig, false);
            }
        });
    }

    private void deliver(AdsConfig config, boolean isDefaultConfig) {
        if (config != null) {
            adsConfig = config;
        }
        if (application instanceof AdsConfigHelper.ConfigLoadListener) {
            AdsConfigHelper.ConfigLoadListener configListener = (AdsConfigHelper.ConfigLoadListener) application;
            if (config != null) {
                configListener.onConfigurationLoaded(config, isDefaultConfig);
            } else {
                configListener.onConfigurationLoadFailed();
            }
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Null when no configuration is in place or it has no strategy for the key.
     */
    public AdStrategy getStrategy(String key) {
        return adsConfig == null ? null : adsConfig.getStrategy(key);
    }

    /**
     * Whether the configuration's ads come from the named platform.
     */
    public boolean isPlatform(String platform) {
        return adsConfig != null && platform != null && platform.equals(adsConfig.getPlatform());
    }

    /**
     * Loads the ad of the strategy over the activity, for full-screen ads such as interstitials.
     * The callback may be null.
     */
    public void loadAd(Activity activity, String key, AdBanner.AdControllerCallback callback) {
        AdBanner adBanner = AdFactory.create(getStrategy(key));
        if (callback != null) {
            adBanner.setCallback(callback);
        }
        adBanner.show((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Reports an ad event to the app-wide listener.
     */
    public void dispatch(String key, String event) {
        if (listener != null) {
            listener.onAdEvent(key, event);
        }
    }
}
