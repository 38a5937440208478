/*
 * Wraps an AdNetwork.Ad whose loading only signals readiness, and shows it when the screen calls
 * show. Each network event runs the AdEntity base handling and, when the listener is a
 * RewardListener, the matching callback. A listener of another type gets only what the base passes
 * to an AdEventListener.
 */
package ads;

import android.app.Activity;

import com.lordavia.ad.AdBanner;

import adnetwork.AdNetwork;

/**
 * A rewarded ad: once loaded it reports onAdReady and waits for the screen to show it. The reward
 * (onAdWatchComplete) is reported when the ad is closed, before onAdClose.
 */
public class RewardAd extends AdEntity {

    public interface RewardListener extends Listener {
        void onAdWatchComplete();

        void onBaseAdError(String message);

        void onAdReady();

        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    public RewardAd(AdBanner adBanner, AdNetwork.Ad ad) {
        super(adBanner, ad);
    }

    /**
     * The screen calls this after onAdReady, because onLoaded never shows the ad.
     */
    public void show(Activity activity) {
        ad.show(activity);
    }

    private RewardListener rewardListener() {
        return listener instanceof RewardListener ? (RewardListener) listener : null;
    }

    @Override
    public void onLoaded() {
        // Unlike the base class, nothing goes into the container, so without a RewardListener the
        // loaded ad stays unshown until show is called.
        if (rewardListener() != null) rewardListener().onAdReady();
    }

    @Override
    public void onShown() {
        super.onShown();
        if (rewardListener() != null) rewardListener().onAdShow();
    }

    @Override
    public void onClicked() {
        if (rewardListener() != null) rewardListener().onAdClick();
        super.onClicked();
    }

    @Override
    public void onRewarded() {
        // super first dispatches "rewarded" to AdManager for the strategy key; then the listener
        // hears onAdWatchComplete.
        super.onRewarded();
        if (rewardListener() != null) rewardListener().onAdWatchComplete();
    }

    @Override
    public void onClosed(boolean skipped) {
        super.onClosed(skipped);
        if (rewardListener() != null) rewardListener().onAdClose();
    }

    @Override
    public void onFailed(String message) {
        // The listener hears the error before the base, which may then show the backup
        // controller's ad in the container.
        if (rewardListener() != null) rewardListener().onBaseAdError(message);
        super.onFailed(message);
    }
}
