package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Device;

/**
 * The ruler on the screen: Robolectric's screen has 160 dpi, so 63 px make a centimetre.
 */
@RunWith(RobolectricTestRunner.class)
public class RulerActivityTest {

    @Test
    public void theRulerShowsTheDraggedLengthInCentimetresAndInInches() {
        RulerActivity activity = Robolectric.buildActivity(RulerActivity.class).setup().get();
        assertEquals(activity.getString(R.string.unit_cm), activity.unitButton.getText().toString());
        // the band first covers the whole ruler; its end is dragged up to 189 px
        Device.frame(activity.rulerView);
        Device.drag(activity.rulerView, 160, 400, 160, 400 - (activity.rulerView.getHeight() - 189));
        // the label is drawn last, after the scales' numbers
        String drawn = Device.frame(activity.rulerView);
        assertTrue(drawn, drawn.endsWith("3.000 cm"));

        activity.unitButton.performClick();
        assertEquals(activity.getString(R.string.unit_inch), activity.unitButton.getText().toString());
        drawn = Device.frame(activity.rulerView);
        // 189 px / 160 px an inch
        assertTrue(drawn, drawn.endsWith("1.181 Inches"));
    }

    /**
     * One touch event of the fingers given as id, x, y each.
     */
    private static void touch(View view, int action, float... fingers) {
        int count = fingers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) fingers[3 * i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[3 * i + 1];
            coords[i].y = fingers[3 * i + 2];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void aSecondFingerTakesTheDragOverWhenTheFirstLifts() {
        RulerActivity activity = Robolectric.buildActivity(RulerActivity.class).setup().get();
        Device.frame(activity.rulerView);
        // the band's end goes up to 189 px: half of the way with the first finger, the rest with
        // the second, which was put down 100 px lower and goes on after the first lifts
        float half = (activity.rulerView.getHeight() - 189) / 2f;
        float rest = activity.rulerView.getHeight() - 189 - half;
        touch(activity.rulerView, MotionEvent.ACTION_DOWN, 0, 100, 300);
        touch(activity.rulerView, MotionEvent.ACTION_MOVE, 0, 100, 300 - half);
        touch(activity.rulerView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                0, 100, 300 - half, 1, 200, 400);
        touch(activity.rulerView, MotionEvent.ACTION_POINTER_UP, 0, 100, 300 - half, 1, 200, 400);
        touch(activity.rulerView, MotionEvent.ACTION_MOVE, 1, 200, 400 - rest);
        touch(activity.rulerView, MotionEvent.ACTION_UP, 1, 200, 400 - rest);
        String drawn = Device.frame(activity.rulerView);
        assertTrue(drawn, drawn.endsWith("3.000 cm"));
    }
}
