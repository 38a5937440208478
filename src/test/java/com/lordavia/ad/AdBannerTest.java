/*
 * Opens MainActivity against the configured ad network and checks four paths. These are the
 * settings page's banner placeholder and its landing page, a config without strategies leaving the
 * container hidden and empty, a watched reward ad granting one free use of the distance tool, and
 * the banner controller's callback timing.
 */
package com.lordavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.adcmcc.AdWebActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.common.widget.UnLockDialog;

import adnetwork.AdNetwork;
import ads.AdEntity;
import core.RewardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ad layer over the stand-in network, in the screens that place ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * Opens MainActivity on its page 3 through the go_page extra, then drains the main looper so
     * the ad work posted during setup is done before the caller looks.
     */
    private static MainActivity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("go_page", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included,
     * or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aStrategyShowsItsPlaceholderInTheScreensContainer() {
        MainActivity main = settings();
        ViewGroup container = main.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        AdNetwork.AdView ad = find(container, AdNetwork.AdView.class);
        // The placeholder's text view shows AD and is visible on screen.
        assertEquals("AD", ad.adText.getText().toString());
        assertTrue(ad.adText.isShown());

        // A tap opens the ad's landing page.
        ad.adText.performClick();
        // The tap starts AdWebActivity with a url extra that contains exit_menu.
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("exit_menu"));
    }

    @Test
    public void aMissingStrategyShowsNone() throws Exception {
        // An empty strategies map, set before the screen is built, leaves the container with no
        // strategy, so it is gone and empty.
        AdManager.getInstance().setAdsConfig(AdsConfig.parse("{\"strategies\": {}}"));
        ViewGroup container = settings().findViewById(R.id.ad_container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aWatchedRewardAdGivesTheToolAFreeUse() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Free uses start at zero. Tapping the distance tool opens an UnLockDialog fragment, which
        // is found by scanning the fragment manager.
        assertEquals(0, RewardHelper.getDistanceTimes());
        main.findViewById(R.id.ll_distance).performClick();
        ShadowLooper.idleMainLooper();
        UnLockDialog unlock = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnLockDialog) unlock = (UnLockDialog) fragment;
        }
        // Choosing to watch an ad shows the ad as a dialog holding an AdNetwork view.
        unlock.rootView.findViewById(R.id.look_ads).performClick();
        ShadowLooper.idleMainLooper();

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNotNull(find(ad.getWindow().getDecorView(), AdNetwork.AdView.class));
        // Showing the ad grants nothing; only its button, the first Button in the dialog, adds one
        // free use.
        assertEquals(0, RewardHelper.getDistanceTimes());
        find(ad.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(1, RewardHelper.getDistanceTimes());
    }

    @Test
    public void theControllerAnswersOnceAfterShowAndNothingOnceDestroyed() {
        MainActivity main = settings();
        FrameLayout container = new FrameLayout(main);
        final List<String> heard = new ArrayList<>();
        AdBanner.AdControllerCallback callback = new AdBanner.AdControllerCallback() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
                heard.add("loaded");
            }

            @Override
            public void onAdFailed() {
                heard.add("failed");
            }
        };
        // No strategy: a failure, only once show has returned.
        AdBanner missing = AdFactory.create(null);
        // A null strategy still reports through the callback, but only on a later looper turn, so
        // nothing is heard while show runs.
        missing.setCallback(callback);
        missing.show(container);
        assertTrue(heard.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed"), heard);

        // Destroyed while loading: nothing is heard and nothing placed.
        heard.clear();
        AdBanner banner = AdFactory.create(AdManager.getInstance().getStrategy("main_banner"));
        banner.setCallback(callback);
        banner.show(container);
        // Destroyed before the looper runs, the banner neither calls back nor adds a view to the
        // container.
        banner.destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());
        assertEquals(0, container.getChildCount());
    }
}
