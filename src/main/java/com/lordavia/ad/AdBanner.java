package com.lordavia.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lordavia.ad.core.AdController;
import com.lordavia.ad.strategy.AdStrategy;

import adentity.SplashAdEntity;
import adnetwork.AdNetwork;
import ads.AdEntity;
import ads.InterstitialAd;
import ads.RewardAd;
import adview.AdDisplay;

/**
 * Places one ad of a strategy (a screen makes a controller for each ad it shows). show(container)
 * requests it from the network; the callback then hears exactly one of onAdLoaded (with the ad,
 * whose listener the screen may set there) or onAdFailed, always after show has returned. The ad
 * itself appears once onAdLoaded is done.
 */
public class AdBanner implements AdController {

    public interface AdControllerCallback {
        void onAdLoaded(AdEntity adEntity);

        void onAdFailed();
    }

    /**
     * Seconds a banner with the countdown enabled stays before it closes itself.
     */
    public static final int BANNER_COUNTDOWN_SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdStrategy strategy;
    private AdControllerCallback callback;
    private boolean countdownEnabled = false;
    private ViewGroup container;
    private AdNetwork.Ad ad;
    private AdEntity adEntity;
    private boolean destroyed = false;

    public AdBanner(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public void setCallback(AdControllerCallback callback) {
        this.callback = callback;
    }

    public void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    /**
     * The screen the app goes on to after the ad. The screen showing the ad opens it itself, so the
     * controller keeps nothing.
     */
    public void setTargetActivity(Class<?> targetActivity) {
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Null until the ad has loaded.
     */
    public AdEntity getAdEntity() {
        return adEntity;
    }

    /**
     * The placed ad's view, null until the ad has loaded.
     */
    public AdNetwork.AdView getBannerView() {
        return ad == null ? null : ad.getView();
    }

    /**
     * For list ads: null unless the strategy is a shown native one.
     */
    public AdDisplay createView(ViewGroup parent) {
        if (strategy == null || !strategy.isShow() || !AdStrategy.TYPE_NATIVE.equals(strategy.getType())) {
            return null;
        }
        return new AdDisplay(strategy);
    }

    /**
     * Requests the ad for the container. A missing strategy, one not to be shown, or no container
     * gives onAdFailed and shows nothing.
     */
    public void show(ViewGroup container) {
        this.container = container;
        if (strategy == null || !strategy.isShow() || container == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail();
                }
            });
            return;
        }
        final boolean rewarded = AdStrategy.TYPE_REWARD.equals(strategy.getType());
        AdNetwork.load(container.getContext(), strategy.getKey(), rewarded, new AdNetwork.LoadListener() {
            @Override
            public void onLoaded(AdNetwork.Ad loaded) {
                if (destroyed) {
                    loaded.destroy();
                    return;
                }
                ad = loaded;
                adEntity = createEntity(loaded);
                AdManager.getInstance().dispatch(strategy.getKey(), "loaded");
                if (callback != null) {
                    callback.onAdLoaded(adEntity);
                }
                adEntity.onLoaded();
            }

            @Override
            public void onFailed(String message) {
                fail();
            }
        });
    }

    private AdEntity createEntity(AdNetwork.Ad loaded) {
        String type = strategy.getType();
        if (AdStrategy.TYPE_SPLASH.equals(type)) {
            return new SplashAdEntity(this, loaded);
        } else if (AdStrategy.TYPE_REWARD.equals(type)) {
            return new RewardAd(this, loaded);
        } else if (AdStrategy.TYPE_INTERSTITIAL.equals(type)) {
            return new InterstitialAd(this, loaded);
        }
        return new AdEntity(this, loaded);
    }

    private void fail() {
        if (destroyed) return;
        if (strategy != null) {
            AdManager.getInstance().dispatch(strategy.getKey(), "failed");
        }
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    @Override
    public void resume() {
        if (ad != null) ad.resume();
    }

    @Override
    public void pause() {
        if (ad != null) ad.pause();
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (ad != null) ad.destroy();
    }
}
