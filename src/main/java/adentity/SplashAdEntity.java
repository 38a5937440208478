package adentity;

import com.lordavia.ad.AdBanner;

import adnetwork.AdNetwork;
import ads.AdEntity;

/**
 * The splash ad: it shows in the container with a countdown. It reports onAdFinished when the
 * countdown ends and onAdDismissed when the user skips it.
 */
public class SplashAdEntity extends AdEntity implements StyledAdEntity {
    public static final int COUNTDOWN_SECONDS = 5;

    public interface SplashAdListener extends Listener {
        void onAdClicked();

        void onAdDismissed();

        void onAdError(String message);

        void onAdShow();

        void onAdFinished();
    }

    public SplashAdEntity(AdBanner adBanner, AdNetwork.Ad ad) {
        super(adBanner, ad);
    }

    /**
     * The placeholder ad has a single look, so the style changes nothing.
     */
    @Override
    public void setStyle(int style) {
    }

    private SplashAdListener splashListener() {
        return listener instanceof SplashAdListener ? (SplashAdListener) listener : null;
    }

    @Override
    public void onLoaded() {
        ad.showIn(adBanner.getContainer(), COUNTDOWN_SECONDS);
    }

    @Override
    public void onShown() {
        super.onShown();
        if (splashListener() != null) splashListener().onAdShow();
    }

    @Override
    public void onClicked() {
        if (splashListener() != null) splashListener().onAdClicked();
        super.onClicked();
    }

    @Override
    public void onClosed(boolean skipped) {
        super.onClosed(skipped);
        if (splashListener() == null) return;
        if (skipped) {
            splashListener().onAdDismissed();
        } else {
            splashListener().onAdFinished();
        }
    }

    @Override
    public void onFailed(String message) {
        if (splashListener() != null) splashListener().onAdError(message);
        super.onFailed(message);
    }
}
