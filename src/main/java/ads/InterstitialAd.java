/*
 * Wraps an AdNetwork.Ad so that loading shows it at once over the activity behind the controller's
 * container. Each network event runs the AdEntity base handling (reporting, landing page, backup
 * ad) and, when the listener is an InterstitialAd.Listener, the matching callback too. Show and
 * close run the base first; click and failure call the listener first.
 */
package ads;

import com.lordavia.ad.AdBanner;

import adnetwork.AdNetwork;

/**
 * A full-screen ad: it shows over the activity as soon as the screen had it in onAdLoaded.
 */
public class InterstitialAd extends AdEntity {

    public interface Listener extends AdEntity.Listener {
        void onShow();

        void onClose();

        void onError(String message);

        void onClick();
    }

    public InterstitialAd(AdBanner adBanner, AdNetwork.Ad ad) {
        super(adBanner, ad);
    }

    private Listener interstitialListener() {
        return listener instanceof Listener ? (Listener) listener : null;
    }

    @Override
    public void onLoaded() {
        // The activity comes from unwrapping the container's context with AdEntity.getActivity, so
        // adBanner and its container must be set before this runs.
        ad.show(getActivity(adBanner.getContainer().getContext()));
    }

    @Override
    public void onShown() {
        super.onShown();
        if (interstitialListener() != null) interstitialListener().onShow();
    }

    @Override
    public void onClicked() {
        if (interstitialListener() != null) interstitialListener().onClick();
        super.onClicked();
    }

    @Override
    public void onClosed(boolean skipped) {
        super.onClosed(skipped);
        if (interstitialListener() != null) interstitialListener().onClose();
    }

    @Override
    public void onFailed(String message) {
        // The listener hears the error before the base, which may then show the backup
        // controller's ad.
        if (interstitialListener() != null) interstitialListener().onError(message);
        super.onFailed(message);
    }
}
