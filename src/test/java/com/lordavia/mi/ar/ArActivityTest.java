/*
 * Tests the AR distance screen, where taps are made on the measure view through Device.drag. Each
 * hit adds a point, and two points give the distance shown in the result text. A third tap starts
 * a new pair and the clear button empties the points. While the activity is paused, taps hit
 * nothing. The take-photo button stays disabled until a pair is measured, and then it saves a
 * picture record with that distance.
 */
package com.lordavia.mi.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.common.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testing.Device;

/**
 * AR measure over the AR engine's stand-in: a flat surface 1 m in front of the camera, which sees
 * 60° from the view's top to its bottom. A tap at the top and one at the bottom hit the surface
 * tan 30° above and below the centre: 2 * tan 30° = 1.15 m apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ArActivityTest {
    /**
     * Kept so a test can move the activity through its lifecycle, as the pause check does.
     */
    private ActivityController<ArActivity> screen;
    private ArActivity activity;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(ArActivity.class).setup();
        activity = screen.get();
    }

    private void tapTopAndBottom() {
        // x 160 with y at 0 and at the full view height gives the top and bottom edges of the 60°
        // view, which are 1.15 m apart on the surface.
        Device.drag(activity.measureView, 160, 0);
        Device.drag(activity.measureView, 160, activity.measureView.getHeight());
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.tv_ar_result)).getText().toString();
    }

    @Test
    public void theArScreenMeasuresBetweenTwoTapsAndSavesThePhoto() {
        assertFalse(activity.takePhotoButton.isEnabled());
        tapTopAndBottom();
        assertEquals("1.15 m", result());
        assertEquals(2, activity.measureView.points.size());

        activity.takePhotoButton.performClick();
        // The saved record holds the displayed distance text and the tag ar.
        List<PictureInfo> pictures = MyApp.getDaoSession().getPictureInfoDao().loadAll();
        assertEquals("1.15 m", pictures.get(0).getDistance());
        assertEquals("ar", pictures.get(0).getTips());
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aThirdTapOrClearStartsAgainAndNothingIsHitWhileTheSessionIsPaused() {
        tapTopAndBottom();
        // A tap after a full pair replaces both points with the new one, so the hint returns and
        // saving is disabled until there is a second point.
        Device.drag(activity.measureView, 160, 0);
        assertEquals(1, activity.measureView.points.size());
        assertEquals(activity.getString(R.string.ar_tap_hint), result());
        assertFalse(activity.takePhotoButton.isEnabled());

        // Half the height is the centre of the view, straight ahead of the camera.
        Device.drag(activity.measureView, 160, activity.measureView.getHeight() / 2f);
        // from the top to the centre: tan 30° = 0.58 m
        assertEquals("0.58 m", result());
        activity.findViewById(R.id.btn_ar_clear).performClick();
        assertTrue(activity.measureView.points.isEmpty());
        assertEquals(activity.getString(R.string.ar_tap_hint), result());

        // While paused, the tap finds no surface, adds no point and only shows a toast.
        screen.pause();
        Device.drag(activity.measureView, 160, 0);
        assertTrue(activity.measureView.points.isEmpty());
        assertEquals(activity.getString(R.string.ar_no_surface), ShadowToast.getTextOfLatestToast());
    }
}
