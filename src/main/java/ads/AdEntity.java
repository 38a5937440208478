package ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdManager;
import com.lordavia.adcmcc.AdWebActivity;

import adnetwork.AdNetwork;
import adsdk.AdEventListener;

/**
 * A loaded ad. A plain one shows in its controller's container and reports to an AdEventListener;
 * the other kinds (splash, interstitial, reward) report to their own listener types. A click opens
 * the ad's landing page. When the ad fails, a backup controller, if set, shows its ad instead.
 */
public class AdEntity implements AdNetwork.Ad.Listener {

    /**
     * Common type of the listeners of each kind of ad.
     */
    public interface Listener {
    }

    protected AdBanner adBanner;
    protected final AdNetwork.Ad ad;
    protected Listener listener;
    protected AdBanner backupAd;
    protected boolean shown = false;

    public AdEntity(AdBanner adBanner, AdNetwork.Ad ad) {
        this.adBanner = adBanner;
        this.ad = ad;
        ad.setListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The controller this ad belongs to.
     */
    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public void setBackupAd(AdBanner backupAd) {
        this.backupAd = backupAd;
    }

    public boolean isShown() {
        return shown;
    }

    public String getPlatform() {
        String platform = adBanner == null || adBanner.getStrategy() == null ? null : adBanner.getStrategy().getPlatform();
        return platform == null || platform.isEmpty() ? AdNetwork.PLATFORM : platform;
    }

    /**
     * The landing page a click opens.
     */
    public String getAdUrl() {
        return ad.getClickUrl();
    }

    /**
     * The activity behind a context, or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Called by the controller once the screen had the ad in onAdLoaded: a plain ad shows in the
     * container, with the controller's countdown if enabled.
     */
    public void onLoaded() {
        ad.showIn(adBanner.getContainer(), adBanner.isCountdownEnabled() ? AdBanner.BANNER_COUNTDOWN_SECONDS : 0);
    }

    protected final void report(String event) {
        if (adBanner != null && adBanner.getStrategy() != null) {
            AdManager.getInstance().dispatch(adBanner.getStrategy().getKey(), event);
        }
    }

    @Override
    public void onShown() {
        shown = true;
        report("shown");
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdShow();
        }
    }

    @Override
    public void onClicked() {
        report("clicked");
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdClick();
        }
        Context context = ad.getView().getContext();
        Intent intent = new Intent(context, AdWebActivity.class).putExtra("url", getAdUrl());
        if (getActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onRewarded() {
        report("rewarded");
    }

    @Override
    public void onClosed(boolean skipped) {
        report("closed");
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdClose();
        }
    }

    @Override
    public void onFailed(String message) {
        report("failed");
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdFailed(message);
        }
        if (backupAd != null && adBanner != null) {
            backupAd.show(adBanner.getContainer());
        }
    }
}
