package com.lordavia.camerarange.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * The banner of the older screens, from the "main_banner" strategy.
 */
public class BannerAdHelper {
    private static BannerAdHelper instance;

    public static synchronized BannerAdHelper getInstance() {
        if (instance == null) {
            instance = new BannerAdHelper();
        }
        return instance;
    }

    /**
     * Places the banner in the container with the given layout; without a shown strategy the
     * container is hidden.
     */
    public void showBanner(Activity activity, LinearLayout container, LinearLayout.LayoutParams params) {
        AdStrategy strategy = AdManager.getInstance().getStrategy("main_banner");
        if (strategy == null || !strategy.isShow()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        FrameLayout frame = new FrameLayout(activity);
        container.addView(frame, params);
        AdFactory.create(strategy).show(frame);
    }
}
