/*
 * Interstitial ad adapter that builds a CmccAdLoader of interstitial type, reports the request,
 * then asks the loader for promos. As soon as the loader reports a load, it shows the popup right
 * away. Click, failure and close each set the inherited finished flag. Click and close also report
 * the ad closed, while failure does not.
 */
package com.lordavia.adcmcc;

import android.app.Activity;

import adcore.InterstitialAdBase;

public class CmccInterstitialAd extends InterstitialAdBase {
    private boolean shown = false;
    private Activity activity;

    private String adUnitId;
    private CmccAdLoader adLoader;

    public CmccInterstitialAd(Activity context, String unitId) {
        super(context, unitId);
        setPlatform("cmcc");

        // Kept so loadAd can pass the activity and unit id to the loader.
        this.activity = context;
        this.adUnitId = unitId;
    }

    @Override
    public void loadAd() {
        adLoader = new CmccAdLoader(
                getAppId(),
                activity,
                adUnitId,
                getPlacementId(),
                new CmccAdLoader.AdCallback() {
                    @Override
                    public void onLoaded() {
                        notifyLoaded();
                        // Display follows loading immediately, so a load always leads to a popup
                        // request.
                        adLoader.showPopup();
                    }

                    @Override
                    public void onShown() {
                        notifyShown();
                    }

                    @Override
                    public void onClicked(String url) {
                        // 处理广告点击
                        notifyClicked();
                        // A click ends the ad: it is marked finished and reported closed, just as
                        // a close is.
                        finished = true;
                        notifyClosed();
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        // 处理广告加载失败
                        notifyFailed(errorMessage);
                        // Failure marks the ad finished but sends no close notification.
                        finished = true;
                    }

                    @Override
                    public void onAdClose() {
                        // 处理广告关闭
                        finished = true;
                        notifyClosed();
                    }
                },
                CmccAdLoader.AdType.INTERSTITIAL
        );

        notifyRequest();
        adLoader.loadPromos(activity);

    }

    @Override
    public void notifyLoaded() {
        super.notifyLoaded();
    }

    @Override
    public void notifyShown() {
        super.notifyShown();
    }
}
