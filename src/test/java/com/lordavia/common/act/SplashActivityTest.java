package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import testing.ServerRule;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void coldStartGoesThroughConsentAndTheSplashAdToTheMainScreen() {
        System.out.println("t0 " + System.currentTimeMillis());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("t1 " + System.currentTimeMillis());
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + consent);
        ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup ad = splash.findViewById(R.id.ad_container);
        System.out.println("ad children " + ad.getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("t2 " + System.currentTimeMillis());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
