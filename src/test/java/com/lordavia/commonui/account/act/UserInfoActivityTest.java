/*
 * Drives the account screen against the server that the class rule starts once for every test
 * here. Each test first registers a new phone account through Accounts, and the screen it then
 * builds shows that user. One test checks the shown fields and the logout button. The other
 * deletes the account through its confirmation dialog, then checks both the app's session and the
 * server's records.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.User2;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * One server serves the whole class, so each test uses its own phone number to keep the two
     * accounts apart in it.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Reads a view's text by id; it throws ClassCastException if the id does not belong to a
     * TextView.
     */
    private static String text(UserInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndLogsOut() {
        User2 user = Accounts.registerPhone(server, "13500000001", "pass21");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        assertEquals(user.getE_name(), text(activity, R.id.user_name));
        assertEquals(user.getId(), text(activity, R.id.user_id));
        assertEquals("13500000001", text(activity, R.id.user_phone));
        // A newly registered account has no VIP, so the status reads as the vip_none string.
        assertEquals(activity.getString(R.string.vip_none), text(activity, R.id.user_vip));

        activity.findViewById(R.id.logout).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(NetworkManager.getUserManager().isLoggedIn());
    }

    @Test
    public void deletesTheAccount() {
        Accounts.registerPhone(server, "13500000002", "pass22");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        activity.findViewById(R.id.delete_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion waits on the server's reply, so the test polls until the screen finishes before
        // it checks either side.
        Waits.until(activity::isFinishing);

        assertNull(NetworkManager.getUserManager().getCurrentUser());
        // The phone must be gone from the server's store as well, not only from the app's session.
        assertNull(server.server.accounts().findByPhone("13500000002"));
    }
}
