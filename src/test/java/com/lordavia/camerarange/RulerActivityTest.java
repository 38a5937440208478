package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
