/*
 * Robolectric tests for the protractor screen. Before each test the device is given only an
 * accelerometer, the screen is opened, and its preview surface is created. Touches are then
 * dispatched to AngleView and the angle readout is checked. Accelerometer readings turn that
 * readout with the phone. Shutter presses store the angle as a PictureInfo row tagged "angle". The
 * screen is torn down after each test, and one test uses ShadowSlowCamera to hold back the picture
 * callback.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.AngleView;
import com.lordavia.common.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import camera.AngleCameraController;
import testing.Device;

/**
 * The protractor: on the 320 x 470 px view the dial's centre is at (160, 315); a touch reads its
 * direction from the centre, 0° on the left to 180° on the right, two touches the angle between
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class AngleMeasureActivityTest {
    /**
     * Kept so that close() can drive the lifecycle down to destroy after each test.
     */
    private ActivityController<AngleMeasureActivity> screen;
    private AngleMeasureActivity activity;
    private AngleView angleView;

    @Before
    public void open() {
        // The device is given only an accelerometer, which is enough for the readout to follow the
        // phone's tilt.
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER);
        screen = Robolectric.buildActivity(AngleMeasureActivity.class).setup();
        activity = screen.get();
        // Creating the preview surface by hand is what lets the screen open its camera for the
        // photo tests.
        Device.surfaceCreated(activity.findViewById(R.id.surface));
        angleView = activity.findViewById(R.id.angle);
        // Device.frame gives AngleView its size, which fixes the dial centre that touches are
        // measured from.
        Device.frame(angleView);
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    private String readout() {
        // The view is framed again before the text is read, so the readout reflects the touches
        // that were just dispatched.
        Device.frame(angleView);
        return ((TextView) activity.findViewById(R.id.tv_result_angle)).getText().toString();
    }

    /**
     * A first finger down at (x0, y0), then a second at (x1, y1).
     */
    private void touch(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need distinct ids, 0 and 1, for the view to treat them as two fingers.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // The first event carries a pointer count of 1, so only the first coordinates count. The
        // second event is ACTION_POINTER_DOWN with pointer index 1 in its index bits and a count
        // of 2.
        angleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        angleView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theAngleBetweenTwoTouchesIsReadAndLockedForThePhoto() {
        // (60, 215) is up-left at 45°, (250, 265) right of centre at 180° - atan(50 / 90) = 151°
        touch(60, 215, 250, 265);
        // 151° - 45° = 105.95°, which shows as 106 with a space before the degree sign.
        assertEquals("106 °", readout());
        // the phone turned a quarter to the left: the readout turns with it
        Device.sense(Sensor.TYPE_ACCELEROMETER, 9.81f, 0, 0);
        assertEquals(90f, activity.findViewById(R.id.tv_result_angle).getRotation(), 0.01f);

        // lock: the frame is held
        activity.findViewById(R.id.camera_swicth_lock).performClick();
        // Locking keeps a frozen frame in the controller and hides the flash button.
        assertNotNull(AngleCameraController.getInstance().frozenPicture);
        assertEquals(View.GONE, activity.findViewById(R.id.img_camera_flash).getVisibility());

        activity.findViewById(R.id.mbtn_takephoto_angle).performClick();
        PictureInfo picture = MyApp.getDaoSession().getPictureInfoDao().loadAll().get(0);
        // The angle is stored in the distance field as the bare number, without the degree sign.
        assertEquals("106", picture.getDistance());
        assertEquals("angle", picture.getTips());
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTouchReadsItsDirectionAndALivePhotoKeepsTheReadoutTurning() {
        // A single finger at (60, 215) is 100 px left of and 100 px above the centre (160, 315),
        // which is 45°.
        Device.drag(angleView, 60, 215);
        assertEquals("45 °", readout());
        activity.findViewById(R.id.mbtn_takephoto_angle).performClick();
        assertEquals("45", MyApp.getDaoSession().getPictureInfoDao().loadAll().get(0).getDistance());
        Device.sense(Sensor.TYPE_ACCELEROMETER, -9.81f, 0, 0);
        assertEquals(270f, activity.findViewById(R.id.tv_result_angle).getRotation(), 0.01f);
    }

    @Test
    public void theCameraSwitchTurnsThePreviewAndItsButtonsOff() {
        activity.findViewById(R.id.camera_swicth_open).performClick();
        // The surface only turns INVISIBLE, while the shutter and lock buttons are GONE. The
        // camera is released, leaving the controller's camera null.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.surface).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mbtn_takephoto_angle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_swicth_lock).getVisibility());
        assertNull(AngleCameraController.getInstance().camera);
        // the protractor still reads
        Device.drag(angleView, 250, 265);
        // The point (250, 265) is 90 px right of and 50 px above the centre: 180° - atan(50/90) =
        // 150.95°, shown as 151.
        assertEquals("151 °", readout());
        // lying on the table: no tilt in the screen's plane, the readout stays upright
        Device.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        assertEquals(0f, activity.findViewById(R.id.tv_result_angle).getRotation(), 0.01f);
    }

    @Test
    @Config(shadows = ShadowSlowCamera.class)
    public void leftDuringALivePhotoTheScreenStopsListeningAndComesBackWhole() {
        // With ShadowSlowCamera, this press leaves the picture still outstanding.
        activity.findViewById(R.id.mbtn_takephoto_angle).performClick();
        // gone to the background before the picture is back
        screen.pause();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Once paused, the activity is no longer registered as a sensor listener.
        assertFalse(Shadows.shadowOf(sensors).hasListener(activity));

        screen.resume();
        Device.sense(Sensor.TYPE_ACCELEROMETER, -9.81f, 0, 0);
        // After resume the rotation follows the accelerometer again, so listening has been
        // restored.
        assertEquals(270f, activity.findViewById(R.id.tv_result_angle).getRotation(), 0.01f);
        // the shutter takes the next photo
        ShadowSlowCamera.pending = null;
        activity.findViewById(R.id.mbtn_takephoto_angle).performClick();
        // The callback is fed an empty byte array by hand, standing in for the camera delivering
        // its picture.
        ShadowSlowCamera.pending.onPictureTaken(new byte[0], AngleCameraController.getInstance().camera);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // There is one row in all. The press interrupted by the pause stored nothing.
        assertEquals(1, MyApp.getDaoSession().getPictureInfoDao().count());
    }
}
