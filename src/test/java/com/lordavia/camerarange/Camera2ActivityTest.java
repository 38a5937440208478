/*
 * Robolectric tests for the short measure. The helper opens Mydialog_short on a plain host
 * activity and drags its ruler to set the person's height. It then presses OK, builds the
 * Camera2Activity that the dialog started, and brings up its preview surface. Tests then tilt the
 * device and read tv_result2. Shutter presses store PictureInfo rows, which pictures() waits for
 * before reading. One test reaches the measure from MainActivity, where a reward video has to earn
 * the use first. The screen is torn down after each test.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.Mydialog_short;
import com.lordavia.common.MyApp;
import com.lordavia.common.widget.UnLockDialog;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import core.RewardHelper;
import testing.Device;
import testing.Waits;
import util.PrefUtil;

/**
 * The short measure: the phone is held at the person's height; aimed at the target's foot, its
 * tilt from straight down (the roll) gives the distance h·|tan θ|; that distance kept, aimed at
 * the target's top, it gives the height h - D·tan(90° - θ) below the horizon, h + D·tan(θ - 90°)
 * above it.
 */
@RunWith(RobolectricTestRunner.class)
public class Camera2ActivityTest {
    private ActivityController<Camera2Activity> screen;

    @After
    public void close() {
        // Null when a test fails before any screen is built.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * The entry dialog in the given mode: the person's height is dragged on its ruler (14 px a
     * centimetre), then the screen it starts opens with the camera preview up.
     */
    private Camera2Activity openShortMeasure(int mode, float dragPx) {
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Mydialog_short entry = new Mydialog_short();
        entry.setMode(mode);
        entry.show(host.getFragmentManager(), "mydialog_short");
        host.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ruler moves 14 px a centimetre, and dragging left raises the height. For example,
        // 200 → 60 px is 140 px, which adds 10 cm to 170 cm.
        Device.drag(dialog.findViewById(R.id.dialog_camera_measure), 200, 10, 200 - dragPx, 10);
        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog starts the screen through its host, so the intent is taken from the host and
        // the screen is built from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Camera2Activity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(Camera2Activity.class, started).setup();
        // Until the preview surface exists, no camera is open. The next test relies on this.
        Device.surfaceCreated(screen.get().findViewById(R.id.fl_bottom_view));
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<PictureInfo> pictures(int count) {
        // Saving runs off the main thread, so this waits for the expected row count. Rows are read
        // in insertion order, so get(1) is the second photo.
        Waits.until(() -> MyApp.getDaoSession().getPictureInfoDao().count() == count);
        return MyApp.getDaoSession().getPictureInfoDao().loadAll();
    }

    @Test
    public void shortMeasureGivesTheDistanceFromTheTiltThenTheHeight() {
        // 170 cm + 10 cm dragged
        Camera2Activity activity = openShortMeasure(0, 140);
        assertEquals("180.0", text(activity, R.id.tv_target_man));
        // 1.80 m × tan 60° = 1.80 × 1.732 = 3.118 m, shown with two decimals.
        Device.tilt(60);
        // 1.80 m * tan 60°
        assertEquals("3.12", text(activity, R.id.tv_result2));

        // The distance photo is stored, and then the offer to measure the height appears.
        activity.findViewById(R.id.btn_takephoto2).performClick();
        assertEquals("3.12", pictures(1).get(0).getDistance());
        // the distance is kept: the height stage is offered
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.testheight), shadowOf(offer).getTitle().toString());
        Device.press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.measure_result2), text(activity, R.id.tv_measure_result));
        // Stage two shows the distance it keeps, so that value is visible and fixed for the height
        // formula.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_req_distance).getVisibility());
        assertEquals("3.12", text(activity, R.id.tv_req_distance));

        Device.tilt(80);
        // 1.80 m - 3.118 m * tan 10°
        assertEquals("1.25", text(activity, R.id.tv_result2));
        Device.tilt(100);
        // 1.80 m + 3.118 m * tan 10°
        assertEquals("2.35", text(activity, R.id.tv_result2));

        activity.findViewById(R.id.btn_takephoto2).performClick();
        PictureInfo height = pictures(2).get(1);
        assertEquals("2.35", height.getDistance());
        // The second photo is tagged "height", and saving it returns the screen to the distance
        // stage.
        assertEquals("height", height.getTips());
        // back to the distance stage
        assertEquals(activity.getString(R.string.measure_result1), text(activity, R.id.tv_measure_result));
        Device.tilt(60);
        assertEquals("3.12", text(activity, R.id.tv_result2));
    }

    @Test
    public void aPhotoBeforeTheCameraIsOpenFailsAndLeavesTheButtonForTheNextOne() {
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        // This screen is built without an intent, so it uses the default height of 1.70 m.
        screen = Robolectric.buildActivity(Camera2Activity.class).setup();
        Camera2Activity activity = screen.get();
        Device.tilt(45);
        View shutter = activity.findViewById(R.id.btn_takephoto2);
        // the preview surface is not up yet, so no camera is open
        shutter.performClick();
        assertEquals(activity.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        // A failed save leaves the shutter enabled, so a later press can still take a photo.
        assertTrue(shutter.isEnabled());

        Device.surfaceCreated(activity.findViewById(R.id.fl_bottom_view));
        shutter.performClick();
        // 1.70 m * tan 45°
        assertEquals("1.70", pictures(1).get(0).getDistance());
    }

    @Test
    public void theDistanceTileOpensTheShortMeasureOnlyForAFreeUseWhichTheScreenTakes() {
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both permissions are granted before the tile is clicked.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // logged out, no VIP, no free use: the unlock dialog instead of the measure
        main.findViewById(R.id.ll_distance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No entry dialog was added. The unlock dialog appears in the support fragment manager
        // instead.
        assertNull(main.getFragmentManager().findFragmentByTag("mydialog_short"));
        UnLockDialog unlock = null;
        // The loop picks the UnLockDialog among the support fragments. If there were several, the
        // last one found would win.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnLockDialog) {
                unlock = (UnLockDialog) fragment;
            }
        }
        // a reward video watched to its end and closed earns one distance use
        unlock.getView().findViewById(R.id.look_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the finished video's dialog earns exactly one distance use.
        assertEquals(1, RewardHelper.getDistanceTimes());

        main.findViewById(R.id.ll_distance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.measure_distance), shadowOf(entry).getTitle().toString());
        // Confirming the entry dialog starts Camera2Activity, which is then built from the main
        // screen's next started intent.
        Device.press(entry, DialogInterface.BUTTON_POSITIVE);
        screen = Robolectric.buildActivity(Camera2Activity.class, shadowOf(main).getNextStartedActivity()).setup();
        // After the screen is built, the count is back to 0.
        assertEquals(0, RewardHelper.getDistanceTimes());
    }

    @Test
    public void thePersonsHeightChangedOnTheScreenIsUsedAndKeptAndARefusedHeightStageKeepsTheDistance() {
        Camera2Activity activity = openShortMeasure(1, 0);
        assertEquals("170.0", text(activity, R.id.tv_target_man));
        // Tapping the person's height opens the same ruler dialog on the screen itself.
        activity.findViewById(R.id.tv_target_man).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 5 cm less
        Device.drag(dialog.findViewById(R.id.dialog_camera_measure), 100, 10, 170, 10);
        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("165.0", text(activity, R.id.tv_target_man));
        // The new height is saved under "height_man", as well as being shown on the screen.
        assertEquals(165, PrefUtil.getInt("height_man"));
        Device.tilt(45);
        // 1.65 m * tan 45°
        assertEquals("1.65", text(activity, R.id.tv_result2));

        activity.findViewById(R.id.btn_takephoto2).performClick();
        // a height measure's photo
        assertEquals("height", pictures(1).get(0).getTips());
        // The latest dialog is the offer of the height stage. Refusing it leaves the screen
        // measuring distance, with 1.65 m × tan 30° = 0.953.
        Device.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Device.tilt(30);
        // still the distance: 1.65 m * tan 30°
        assertEquals("0.95", text(activity, R.id.tv_result2));
    }
}
