/*
 * Runs the standalone settings activity against the shared test server. One test covers its extra
 * rows, its toolbar menu and its back arrow. The other shows that destroying the screen stops it
 * from following the account.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lordavia.camerarange.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.Accounts;
import testing.ServerRule;

/**
 * The settings screen outside the main screen: what it adds to the settings tab's rows (whose
 * dialogs and pages SettingFragmentTest checks): the measurements count, rating, the feedback
 * choice, its menu and its back arrow; and its account row, which follows the signed-in user
 * only while the screen is open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void itsOwnRowsMenuAndBackArrow() {
        // The count is read from its own preferences file under key number. commit writes
        // synchronously, so the value is there before setup reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("measurements_number", Context.MODE_PRIVATE).edit().putInt("number", 7).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView measurements = settings.findViewById(R.id.measurements);
        assertEquals(View.VISIBLE, measurements.getVisibility());
        // A stored count of 7 appears as Measurements: 7.
        assertEquals("Measurements: 7", measurements.getText().toString());

        settings.findViewById(R.id.layout_giveopinion).performClick();
        String store = shadowOf(settings).getNextStartedActivity().getDataString();
        assertTrue(store, store.endsWith("details?id=" + settings.getPackageName()));

        settings.findViewById(R.id.rl_feedback).performClick();
        // Here feedback shows a popup window, rather than starting a new screen as the settings
        // tab does.
        PopupWindow feedback = shadowOf(settings.getApplication()).getLatestPopupWindow();
        assertTrue(feedback.isShowing());
        assertTrue(((TextView) feedback.getContentView().findViewById(R.id.email)).getText().toString().startsWith("Email: "));

        Toolbar toolbar = settings.findViewById(R.id.toolbar_setting);
        // The toolbar menu is only queried after the looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The movie action shows and the settings action is hidden.
        assertTrue(toolbar.getMenu().findItem(R.id.action_movie).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_setting).isVisible());
        // Toolbar draws its navigation arrow as an ImageButton child, so clicking every
        // ImageButton child presses the back arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheAccount() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        String loggedOut = settings.getString(R.string.setting_UnLogin);
        assertEquals(loggedOut, settings.userNameText.getText().toString());
        // The screen is fully destroyed before any account change happens.
        controller.pause().stop().destroy();

        // Registering a phone signs that user in, which is the change the closed screen must
        // ignore.
        Accounts.registerPhone(server, "13700000001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        // The name still shows the logged-out text after the looper runs.
        assertEquals(loggedOut, settings.userNameText.getText().toString());
    }
}
