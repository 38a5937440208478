package testing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What the device does for the measuring screens under test: its sensors and their readings, a
 * preview surface coming up, a frame being drawn and fingers on the screen.
 */
public final class Device {
    private Device() {
    }

    private static ShadowSensorManager sensors() {
        return Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * The device has these sensors (Robolectric's has none); call before the screen is created.
     */
    public static void hasSensors(int... types) {
        for (int type : types) {
            sensors().addSensor(ShadowSensor.newInstance(type));
        }
    }

    /**
     * One reading of the sensor of this type, sent to the listeners registered for it.
     */
    public static void sense(int type, float... values) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /**
     * Gravity (m/s²) for a phone turned by the given angle about its y axis from lying face up,
     * and a magnetic field across it, so that the orientation's roll is that angle.
     */
    public static void tilt(double rollDegrees) {
        double roll = Math.toRadians(rollDegrees);
        sense(Sensor.TYPE_ACCELEROMETER, (float) (-9.81 * Math.sin(roll)), 0, (float) (9.81 * Math.cos(roll)));
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 40, 0);
    }

    /**
     * Gravity as the accelerometer gives it for the phone tilted from lying face up, then turned
     * in its own plane (from upright, clockwise).
     */
    public static void hold(double tiltDegrees, double turnDegrees) {
        double tilt = Math.toRadians(tiltDegrees);
        double turn = Math.toRadians(turnDegrees);
        double inPlane = 9.81 * Math.sin(tilt);
        sense(Sensor.TYPE_ACCELEROMETER, (float) (inPlane * Math.sin(turn)), (float) (inPlane * Math.cos(turn)),
                (float) (9.81 * Math.cos(tilt)));
    }

    /**
     * The preview surface of this view comes up (Robolectric's never does by itself).
     */
    public static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Draws one frame of the view, as the screen would, and returns the texts it drew, joined.
     */
    public static String frame(View view) {
        final StringBuilder texts = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text);
                super.drawText(text, x, y, paint);
            }
        };
        view.draw(canvas);
        return texts.toString();
    }

    /**
     * A finger goes down at the given point, moves through the next ones and lifts at the last.
     */
    public static void drag(View view, float... xy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Presses a button of the dialog (DialogInterface.BUTTON_POSITIVE, ...) and lets the main
     * thread handle the press.
     */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
