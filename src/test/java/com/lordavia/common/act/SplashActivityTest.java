/*
 * Drives the splash screen through its consent notice, its ad and its hand-off. start builds the
 * splash and idles the looper so the notice appears, and answerConsent presses a button on it and
 * advances simulated time. Cold starts must end by opening the main screen, even when the user was
 * away when the wait ended. A warm start, asked for by a custom action, only finishes and opens
 * nothing.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.umeng.commonsdk.UMConfigure;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Idling after setup lets the posted work run that puts the consent notice up.
     */
    private static SplashActivity start(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Answers the consent notice and lets the splash load its ad configuration and show its ad.
     */
    private static void answerConsent(int button) {
        // The latest AlertDialog Robolectric has recorded is taken to be the consent notice.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(button).performClick();
        // Advancing the paused looper's clock by 400 ms gives the splash time to load its ad
        // configuration and show the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void coldStartGoesThroughConsentAndTheSplashAdToTheMainScreen() {
        // This flag is static and can outlive earlier tests in the same run. Clearing it means the
        // reporting check below reflects this test's consent alone.
        UMConfigure.initialized = false;
        SplashActivity splash = start(new Intent(Intent.ACTION_MAIN));
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertTrue("analytics start once the user agreed", UMConfigure.isReporting());
        ViewGroup ad = splash.findViewById(R.id.ad_container);
        // Exactly one child in the container is the ad that is shown.
        assertEquals(1, ad.getChildCount());
        // Nothing may be started while the ad is still counting down.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The splash ad counts down 5 s, then the main screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Main is built with the splash's own intent, which has no go_page extra, so it has four
        // tabs and the first one visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, main.tabs.length);
        assertTrue(main.tabs[0].isVisible());
    }

    @Test
    public void aUserAwayWhenTheWaitEndsGoesOnToTheMainScreenOnReturn() throws Exception {
        // A configuration without a splash ad: the splash waits 3 s, then opens the main screen.
        AdManager.getInstance().setAdsConfig(AdsConfig.parse("{\"strategies\": {}}"));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        answerConsent(DialogInterface.BUTTON_POSITIVE);

        // The user leaves during the wait and comes back after it.
        controller.pause().stop();
        // Four seconds covers the 3 s wait while the screen is stopped, and nothing opens during
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Coming back opens the main screen right away, without any further idling.
        controller.restart().resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void warmStartShowsItsAdAndUncoversTheScreenUnderneath() {
        // The custom action marks a warm start, so coldStart is false.
        SplashActivity splash = start(new Intent("MVT_ACTION_RESUME_SPLASH_SHOW"));
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertFalse(splash.coldStart);
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.ad_container)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        // A warm start finishes without starting anything, which leaves the screen underneath
        // showing again.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
