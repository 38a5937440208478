/*
 * Drives the settings tab of the main screen under Robolectric and checks what each of its rows
 * stores or opens. Every test starts with settingsTab, which keeps the built MainActivity and the
 * tab's root view in two fields. The tap, dialog and assertOpens helpers then act on those fields.
 * tap clicks a row and returns whatever screen the click started, dialog finds the DialogFragment
 * a row showed by its tag, and assertOpens checks the started screen's class. The tests run
 * against a shared test server held in a class rule.
 */
package com.lordavia.camerarange.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.HelpActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.CameraInfo;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.account.act.UserInfoActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.ServerRule;
import testing.Users;
import testing.Waits;
import util.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * As a ClassRule, the server starts once for the whole class, so all four tests share it and
     * any account state they leave on it.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    private MainActivity main;
    private View tab;

    /**
     * Extra go_page 3 makes the main screen open on the tab at index 3, and tab keeps that tab's
     * root view so the helpers below can find rows in it.
     */
    private void settingsTab() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("go_page", 3)).setup().get();
        tab = main.tabs[3].getView();
    }

    /**
     * Idling the main looper lets the click's posted work run, such as a committed dialog
     * transaction or a started activity. The result is the next started intent, or null if the
     * click opened no screen. Robolectric's getNextStartedActivity removes the intent it returns,
     * so each tap only sees what its own click started.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * DialogFragment.show commits asynchronously, so the looper must be idled before
     * findFragmentByTag can see the fragment. The tag is used as the failure message when no
     * fragment was found.
     */
    private Dialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /**
     * The null check comes first so that a row opening nothing fails with the screen's name,
     * rather than with a NullPointerException from getComponent.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " expected", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void calibrationRowsStoreTheFactor() {
        settingsTab();
        tap(R.id.layout_adjust_1);
        // The angle row shows its dialog under the tag adjust_1.
        Dialog angle = dialog("adjust_1");
        ((SeekBar) angle.findViewById(R.id.my_seekbar)).setProgress(20);
        angle.findViewById(R.id.btn_sure1).performClick();
        // Seek bar progress 20, once confirmed, is stored as factor 40, and position_flag becomes
        // 0. The camera-list row below sets the flag to 1 instead.
        assertEquals(40, PrefUtil.getInt("factor"));
        assertEquals(0, PrefUtil.getInt("position_flag"));

        // The camera list: a picked sensor format is shown for checking, and confirming takes the
        // factor from the camera's focal length.
        PrefUtil.putFloat("focallength", 4.5f);
        tap(R.id.layout_adjust_2);
        ListView list = dialog("adjust_2").findViewById(R.id.adjust_two_list);
        // More than three entries guarantees that position 2, which the next line clicks, exists.
        assertTrue(list.getAdapter().getCount() > 3);
        // The click passes no view, position 2 and id 2, and it opens the check dialog tagged
        // two_check.
        list.performItemClick(null, 2, 2);
        Dialog check = dialog("two_check");
        String shown = ((TextView) check.findViewById(R.id.tv_list_item)).getText().toString();
        // The check dialog's text has to include the type of the CameraInfo at the clicked
        // position.
        assertTrue(shown, shown.contains(String.valueOf(((CameraInfo) list.getAdapter().getItem(2)).getType())));
        check.findViewById(R.id.btn_sure).performClick();
        // With focallength 4.5 stored beforehand, confirming stores factor 35 and sets
        // position_flag to 1.
        assertEquals(35, PrefUtil.getInt("factor"));
        assertEquals(1, PrefUtil.getInt("position_flag"));
    }

    @Test
    public void storageRowStoresTheSaveFolder() {
        settingsTab();
        tap(R.id.layout_storage);
        Dialog save = dialog("storage");
        // With no folder stored yet, the field shows Camerarange.
        assertEquals("Camerarange", ((EditText) save.findViewById(R.id.edit_save)).getText().toString());
        ((EditText) save.findViewById(R.id.edit_save)).setText("Walls");
        save.findViewById(R.id.btn_sure_save).performClick();
        // The save result is only read after the looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Walls", PrefUtil.getString("save_path", null));

        // An emptied field keeps the folder.
        tap(R.id.layout_storage);
        save = dialog("storage");
        ((EditText) save.findViewById(R.id.edit_save)).setText("");
        save.findViewById(R.id.btn_sure_save).performClick();
        assertEquals("Walls", PrefUtil.getString("save_path", null));
    }

    @Test
    public void helpUpdateRateAndFeedbackRows() {
        settingsTab();
        assertOpens(HelpActivity.class, tap(R.id.layout_useshelp));

        // Against the test server the update check ends in the toast for a failed check or no
        // newer version. That string comes from a separate library's resources.
        tap(R.id.check_updata);
        assertEquals(main.getString(com.lordavia.opensdk.huawei.appservice.R.string.check_failure_or_no_new_version),
                ShadowToast.getTextOfLatestToast());

        Intent store = tap(R.id.layout_giveopinion);
        // The rating row opens a view intent whose data ends with the store details query for this
        // app's own package name.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + main.getPackageName()));
        Intent developer = tap(R.id.layout_getmore);
        // The more-apps row opens the store's developer page.
        assertTrue(developer.getDataString(), developer.getDataString().contains("play.google.com/store/apps/dev"));

        assertOpens(NewFeedBackActivity.class, tap(R.id.rl_feedback));
    }

    @Test
    public void accountRowsFollowTheLoginState() {
        settingsTab();
        // While logged out, the name row shows the unlogged text and the buy-VIP row stays gone.
        assertEquals(main.getString(R.string.setting_UnLogin), ((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_buy_vip).getVisibility());
        assertOpens(LoginActivity.class, tap(R.id.iv_user_head));

        // Login state reaches the tab asynchronously, so the test waits until the buy-VIP row
        // becomes visible. That visibility is the sign that the tab has picked up the account.
        Users.logIn(server, "settings@example.com");
        Waits.until(() -> tab.findViewById(R.id.ll_buy_vip).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString().startsWith("user"));
        assertEquals(main.getString(R.string.buy_VIP), ((TextView) tab.findViewById(R.id.tv_buy_vip)).getText().toString());
        // For this account the VIP badge on the head picture stays gone.
        assertEquals(View.GONE, tab.findViewById(R.id.user_head_vip).getVisibility());
        // Once logged in, the same head picture opens the profile instead of the login screen.
        assertOpens(UserInfoActivity.class, tap(R.id.iv_user_head));
        assertOpens(BeComeVipActivity.class, tap(R.id.ll_buy_vip));
    }
}
