/*
 * Opens PaintingActivity with only an accelerometer present and checks its level readout, its
 * torch button, the interstitial ad at start and the no-ads offer that follows the ad. Each test
 * starts from open, which builds the activity and idles the main looper. It keeps the controller
 * for the rotation test and the activity for the rest. Sensor values go in through Device.hold and
 * Device.sense, and Device.frame returns what the painting view draws.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lordavia.common.widget.LoginOrNoAdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import adnetwork.AdNetwork;
import testing.Ads;
import testing.Device;

/**
 * The picture-hanging level: the same level over the camera preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingActivityTest {
    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<PaintingActivity> controller;
    private PaintingActivity activity;

    @Before
    public void open() {
        // Declared before the build, so the sensor exists when the activity sets up.
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER);
        controller = Robolectric.buildActivity(PaintingActivity.class).setup();
        activity = controller.get();
        // Idling lets work posted at startup run, so the ad dialog is already showing when the ad
        // test reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLevelShowsTheAnglesFromTheAccelerometer() {
        Device.hold(20, 0);
        assertEquals("20°", Device.frame(activity.paintingView));
        // a picture hanging 3° off upright
        Device.hold(90, 357);
        // The drawn angle stays in the 0 to 360 range, 357° rather than -3°.
        assertEquals("357°", Device.frame(activity.paintingView));
        // lying flat: level
        Device.hold(0, 0);
        assertEquals("0°", Device.frame(activity.paintingView));
        // a reading of no gravity at all, as from an emulator without sensor values
        Device.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 0);
        // A reading of all zeros must still draw 0°.
        assertEquals("0°", Device.frame(activity.paintingView));
    }

    @Test
    public void theFlashTogglesTheTorch() {
        activity.flashButton.performClick();
        assertTrue(activity.camera.getCameraControl().isTorchOn());
        activity.flashButton.performClick();
        assertFalse(activity.camera.getCameraControl().isTorchOn());
    }

    @Test
    public void withoutVipAnInterstitialAdOpensWithTheScreen() {
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // the ad network's placeholder ad: full screen ads come in a dialog
        ViewGroup content = ad.findViewById(android.R.id.content);
        // The ad view sits two levels below the dialog's content frame.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof AdNetwork.AdView);
    }

    /**
     * Returns the offer fragment whether or not its dialog shows, or null if none is attached.
     */
    private static LoginOrNoAdDialog noAdsOffer(PaintingActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginOrNoAdDialog) return (LoginOrNoAdDialog) fragment;
        }
        return null;
    }

    @Test
    public void theNoAdsOfferAfterTheAdOutlivesARotationAndShowsAgainOnceClosed() {
        // Closing the interstitial offers VIP without ads.
        Ads.closeFullScreenAd();
        assertNotNull(noAdsOffer(activity));

        // After recreate the offer comes back through the fragment manager, and its dialog must be
        // showing again.
        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LoginOrNoAdDialog offer = noAdsOffer(controller.get());
        assertTrue(offer.getDialog().isShowing());

        offer.closeButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the fragment; showNow adds the same instance back and shows it at once,
        // so the offer can show again.
        assertFalse(offer.isAdded());
        offer.showNow(controller.get().getSupportFragmentManager(), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer.getDialog().isShowing());
    }
}
