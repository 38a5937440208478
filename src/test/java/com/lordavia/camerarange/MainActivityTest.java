package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.fragment.HistoryPhotoFragment;
import com.lordavia.camerarange.fragment.IntegralFragment;
import com.lordavia.camerarange.fragment.MainFragmentt;
import com.lordavia.camerarange.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void assertShows(MainActivity main, int tab) {
        for (int i = 0; i < 4; i++) {
            assertEquals("tab " + i, i == tab, main.tabs[i].isVisible());
            assertEquals(i == tab, main.tabButtons[i].isSelected());
        }
    }

    @Test
    public void showsTheFourTabsAndSwitchesBetweenThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.tabs[0] instanceof MainFragmentt);
        assertTrue(main.tabs[1] instanceof HistoryPhotoFragment);
        assertTrue(main.tabs[2] instanceof IntegralFragment);
        assertTrue(main.tabs[3] instanceof SettingFragment);
        assertShows(main, 0);
        assertTrue(main.findViewById(R.id.ll_distance).isShown());

        main.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 3);
        assertTrue(main.findViewById(R.id.layout_adjust_1).isShown());
        main.findViewById(R.id.tab_integral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 2);
        // The points tab's "share a measurement" leads to the photos.
        main.tabs[2].getView().findViewById(R.id.score_go_share_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 1);
    }

    @Test
    public void goPageOpensTheTabOnCreateAndOnANewIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("go_page", 2)).setup();
        MainActivity main = controller.get();
        assertShows(main, 2);

        controller.newIntent(new Intent().putExtra("go_page", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 1);
        // An intent without the extra keeps the tab.
        controller.newIntent(new Intent());
        assertShows(main, 1);
    }

    @Test
    public void backAsksThroughTheExitSheet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit");
        assertFalse(main.isFinishing());
        sheet.getDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
    }
}
