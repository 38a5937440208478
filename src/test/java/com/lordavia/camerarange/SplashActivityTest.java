/*
 * Drives the splash screen through its timed hand-off. After setup it checks that a preference
 * flag is written as true, that the newest child of the loading container is the ad, and that back
 * is consumed without starting anything. Advancing the main looper three seconds must then start
 * the main screen and finish the splash. After that, a tap on the kept ad reference must start
 * nothing.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.camerarange.config.PrefsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The older splash screen: its splash ad, then the main screen, once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsItsAdThenOpensTheMainScreenOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getSharedPreferences(PrefsConfig.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED", false));
        ViewGroup container = splash.findViewById(R.id.rl_splash_load);
        // The ad is taken as the container's last child, which relies on it being added after the
        // layout's own views.
        TextView ad = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("AD", ad.getText().toString());
        // A true return means the back press was consumed; the null next activity below shows it
        // neither jumped ahead nor left.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advances virtual time so the delayed jump to the main screen runs; before this,
        // getNextStartedActivity stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A tap on the ad after the jump opens nothing more.
        ad.performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
