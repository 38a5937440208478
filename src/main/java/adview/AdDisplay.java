package adview;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.strategy.AdStrategy;

import adnetwork.AdNetwork;

/**
 * Ads for a list: loadAds requests a number of them, and the listener gets each ad's view to place
 * between the rows.
 */
public class AdDisplay {

    public interface Listener {
        default void onAdLoaded(View adView) {
        }

        default void onAdFailed(String message) {
        }
    }

    private final AdStrategy strategy;
    private Listener listener;
    private boolean loaded = false;

    public AdDisplay(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True once at least one ad has come.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void loadAds(ViewGroup parent, int count) {
        for (int i = 0; i < count; i++) {
            AdNetwork.load(parent.getContext(), strategy.getKey(), false, new AdNetwork.LoadListener() {
                @Override
                public void onLoaded(AdNetwork.Ad ad) {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded(ad.getView());
                }

                @Override
                public void onFailed(String message) {
                    if (listener != null) listener.onAdFailed(message);
                }
            });
        }
    }
}
