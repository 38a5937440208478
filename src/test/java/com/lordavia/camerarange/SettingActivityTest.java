/*
 * Builds the settings screen under Robolectric and walks all its rows in one test. The ad list
 * must have children and four promotional rows must stay hidden. Each calibration or storage row
 * must leave a showing dialog of the expected class under its fragment tag, and the help row must
 * show a dialog from the platform fragment manager. The opinion row must start an activity whose
 * data ends in a store details query for the app's own package.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.view.Dialog_adjust_one;
import com.lordavia.camerarange.view.Dialog_adjust_two;
import com.lordavia.camerarange.view.Dialog_save;
import com.lordavia.camerarange.view.HelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older settings screen: its rows open the same calibration and folder dialogs as the settings
 * tab (whose effects SettingFragmentTest checks), help in a dialog and rating in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsOpenTheirDialogsHelpAndTheStore() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drains work posted during setup, so the ad list and the row visibilities are in their
        // final state before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) settings.findViewById(R.id.lv_ad_setting)).getChildCount() > 0);
        for (int id : new int[]{R.id.layout_getmore, R.id.layout_buypro, R.id.layout_getcoupon, R.id.layout_share}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }

        // The three arrays are parallel: index i pairs a row id with the tag its dialog is added
        // under and the class that dialog must be. A new row needs an entry in all three at the
        // same index.
        int[] rows = {R.id.layout_adjust_1, R.id.layout_adjust_2, R.id.layout_storage};
        String[] tags = {"adjust_1", "adjust_2", "storage"};
        Class<?>[] dialogs = {Dialog_adjust_one.class, Dialog_adjust_two.class, Dialog_save.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Without the idle above the transaction may not have run and this returns null.
            // isInstance(null) is false, so the assertion then fails with the tag as its message
            // instead of throwing.
            DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], dialogs[i].isInstance(dialog) && dialog.getDialog().isShowing());
            // Dismissing before the next row keeps only one dialog showing at a time.
            dialog.dismiss();
        }

        settings.findViewById(R.id.layout_useshelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Help goes through the platform fragment manager rather than the support one, so a lookup
        // in the support manager would not find it.
        HelpDialog help = (HelpDialog) settings.getFragmentManager().findFragmentByTag("dialog_help");
        assertNotNull(help);
        assertTrue(help.getDialog().isShowing());

        settings.findViewById(R.id.layout_giveopinion).performClick();
        // Only the started intent is checked; endsWith accepts any store host as long as the query
        // names this package.
        String store = shadowOf(settings).getNextStartedActivity().getDataString();
        assertTrue(store, store.endsWith("details?id=" + settings.getPackageName()));
    }
}
