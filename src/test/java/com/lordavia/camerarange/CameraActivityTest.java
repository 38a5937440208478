/*
 * Robolectric tests for the long measure. openLongMeasure goes through the Dialog_main chooser and
 * the long-measure dialog to start CameraActivity, then brings up its preview surface. Tests drag
 * the frame, tilt the device and read resultView. The helpers also save photos to the PictureInfo
 * database and toggle the torch. They count down the free measurements in "measurements_number"
 * and type values into the in-camera dialog. close() nulls the controller so that the loop test
 * can call it itself, and @After then skips it.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.Dialog_main;
import com.lordavia.common.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testing.Device;
import testing.Waits;
import util.PrefUtil;

/**
 * The long measure: the entry dialog opens the camera screen, the frame on the preview gives the
 * target's size on the screen, and that with the target's height gives its distance, or with its
 * distance its height. Robolectric's screen has 160 dpi, so a metre holds 160 / 0.0254 = 6299.2 px,
 * and the calibration factor is 34 (34 - 23 = 11).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private ActivityController<CameraActivity> screen;

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
            // Clearing the controller lets the loop test call close() itself without a second
            // destroy in @After.
            screen = null;
        }
    }

    /**
     * Fills the long measure's entry dialog in (switch on: the value is the target's height) and opens the screen
     * it starts, with the camera preview up.
     */
    private CameraActivity openLongMeasure(boolean heightKnown, String value) {
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the measure chooser's long option leads to it
        new Dialog_main().show(host.getFragmentManager(), "dialog_main");
        // Fragment transactions run later, so each show and click is followed by executing them
        // before the dialog is looked up.
        host.getFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_mesure_long).performClick();
        host.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.long_measure), shadowOf(dialog).getTitle().toString());
        ((SwitchButton) dialog.findViewById(R.id.switch_camera)).setChecked(heightKnown);
        ((EditText) dialog.findViewById(R.id.et_shownum_camera)).setText(value);
        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(CameraActivity.class, started).setup();
        // Without this call no camera is open. The test without a magnetometer relies on this.
        Device.surfaceCreated(screen.get().surfaceView);
        return screen.get();
    }

    @Test
    public void longMeasureGivesTheDistanceFromAHeightAndTheHeightFromADistance() {
        CameraActivity activity = openLongMeasure(true, "1.8");
        assertEquals(activity.getString(R.string.targerheight), activity.titleView.getText().toString());
        // The frame's lines at y 135 and 470 - 135 on the 470 px high view: 200 px.
        Device.drag(activity.rectControlView, 10, 135);
        Device.tilt(90);
        // 1.8 m / 11 / 200 px * 6299.2 px/m
        assertEquals("5.15", activity.resultView.getText().toString());

        // The value on the screen opens the in-camera dialog: now the distance is known.
        activity.targetView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchButton) dialog.findViewById(R.id.switch_camera)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.et_shownum_camera)).setText("12");
        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.targerdistance), activity.titleView.getText().toString());
        Device.tilt(90);
        // 12 m * 11 * 200 px / 6299.2 px/m
        assertEquals("4.19", activity.resultView.getText().toString());
    }

    @Test
    public void theMeasurementPhotoIsSavedAndStoredInThePictureDatabase() {
        CameraActivity activity = openLongMeasure(true, "1.8");
        Device.drag(activity.rectControlView, 10, 135);
        Device.tilt(90);
        activity.takePhotoButton.performClick();
        Waits.until(() -> MyApp.getDaoSession().getPictureInfoDao().count() == 1);

        PictureInfo picture = MyApp.getDaoSession().getPictureInfoDao().loadAll().get(0);
        assertEquals("5.15", picture.getDistance());
        File file = new File(picture.getPath());
        assertTrue(file.isFile());
        // Photos go into a directory named Camerarange. The toast shows the full path, and the
        // shutter can be clicked again.
        assertEquals("Camerarange", file.getParentFile().getName());
        assertTrue(activity.takePhotoButton.isClickable());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(picture.getPath()));
    }

    @Test
    public void theFlashTogglesTheTorch() {
        CameraActivity activity = openLongMeasure(true, "1.8");
        Camera camera = activity.cameraController.camera;
        activity.flashButton.performClick();
        // The camera's flash mode is checked directly, first torch and then off after the second
        // press.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(activity.cameraController.isFlashOn());
    }

    @Test
    public void eachOpeningUsesOneOfTheFreeMeasurementsDownToZero() {
        // Each full opening and close leaves one fewer free measurement. The count stops at 0 and
        // does not go negative.
        for (int left : new int[] {2, 1, 0, 0}) {
            openLongMeasure(true, "1.8");
            close();
            // The default of -1 makes a missing key fail the assertion, instead of passing as 0.
            assertEquals(left, MyApp.getContext().getSharedPreferences("measurements_number", 0).getInt("number", -1));
        }
    }

    @Test
    public void withoutAMagnetometerTheScreenSaysSoAndWithoutACameraNoPhotoIsSaved() {
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER);
        // Only an accelerometer is present, so the notice about the missing sensor is shown during
        // setup.
        screen = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup();
        CameraActivity activity = screen.get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.sorry_without_sensor), shadowOf(notice).getMessage().toString());

        // the preview surface never came up, so no camera is open
        activity.takePhotoButton.performClick();
        assertEquals(activity.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        // The failed save stores no row.
        assertEquals(0, MyApp.getDaoSession().getPictureInfoDao().count());
    }

    @Test
    public void anEmptyValueInTheMeasureDialogsCountsAs100() {
        CameraActivity activity = openLongMeasure(true, "");
        // An empty value is taken as 100 and shown with one decimal.
        assertEquals("100.0", activity.targetView.getText().toString());

        enterInMeasureDialog(activity, "7");
        assertEquals("7.0", activity.targetView.getText().toString());
        enterInMeasureDialog(activity, "");
        assertEquals("100.0", activity.targetView.getText().toString());
        // The value from the dialog is also saved under "result".
        assertEquals(100f, PrefUtil.getFloat("result"), 0);
    }

    /** Opens the measure dialog from the target value, types value and confirms it. */
    private static AlertDialog enterInMeasureDialog(CameraActivity activity, String value) {
        activity.targetView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_shownum_camera)).setText(value);
        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog is returned so that callers can check whether confirming closed it.
        return dialog;
    }

    @Test
    public void aLoneDecimalPointInTheMeasureDialogsCountsAs100() {
        CameraActivity activity = openLongMeasure(true, ".");
        assertEquals("100.0", activity.targetView.getText().toString());

        AlertDialog dialog = enterInMeasureDialog(activity, ".");
        // A lone "." is also taken as 100, and confirming still closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("100.0", activity.targetView.getText().toString());
    }
}
