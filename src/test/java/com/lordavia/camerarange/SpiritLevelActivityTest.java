package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.lordavia.camerarange.view.SpiritLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Device;

/**
 * The bubble level reads gravity: lying (within 50° of flat) it shows the tilt from flat, standing
 * it shows its turn in the screen's plane, from upright, and picks one of four sides for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpiritLevelActivityTest {
    private SpiritLevel level;

    @Before
    public void open() {
        Device.hasSensors(Sensor.TYPE_ACCELEROMETER);
        level = Robolectric.buildActivity(SpiritLevelActivity.class).setup().get().findViewById(R.id.spirit_level);
    }

    @Test
    public void theLevelShowsTheTiltLyingAndTheTurnStanding() {
        Device.hold(30, 0);
        assertEquals("30°", Device.frame(level));
        Device.hold(90, 10);
        assertEquals("10°", Device.frame(level));
        Device.hold(170, 0);
        // face down is folded onto face up
        assertEquals("10°", Device.frame(level));
    }

    @Test
    public void standingTheTurnPicksTheSide() {
        int[][] sides = {{44, 1}, {45, 2}, {134, 2}, {135, 3}, {224, 3}, {225, 4}, {314, 4}, {315, 1}};
        for (int[] side : sides) {
            Device.hold(90, side[0]);
            assertEquals("turn " + side[0], side[1], level.mode);
        }
        // from 50° to 130° off flat the phone counts as standing
        Device.hold(50, 90);
        assertEquals(0, level.mode);
        Device.hold(51, 90);
        assertEquals(2, level.mode);
    }
}
