/*
 * Tests the login screen against the shared test server. The open helper fills phone and password
 * and ticks the agreement. The tests cover a successful login, a wrong password that is refused,
 * and local checks that run before any request is sent.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * The agreement box is ticked here, so any test that wants it unticked must clear it
     * afterwards.
     */
    private LoginActivity open(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.phoneInput.setText(phone);
        activity.passwordInput.setText(password);
        activity.agreeCheckBox.setChecked(true);
        return activity;
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        Accounts.registerPhone(server, "13800000001", "secret1");
        NetworkManager.getUserManager().logout();

        LoginActivity activity = open("13800000001", "secret1");
        activity.findViewById(R.id.login_tv).performClick();
        Waits.until(activity::isFinishing);

        // A successful login finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(NetworkManager.getUserManager().isLoggedIn());
        assertEquals("13800000001", NetworkManager.getUserManager().getCurrentUser().getMobile());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Accounts.registerPhone(server, "13800000002", "secret2");
        NetworkManager.getUserManager().logout();

        LoginActivity activity = open("13800000002", "wrong");
        activity.findViewById(R.id.login_tv).performClick();
        // idle turns true again once the request has finished. Waiting for it lets the refusal
        // toast appear first.
        Waits.until(() -> activity.idle);

        assertEquals(activity.getString(R.string.login_no), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(NetworkManager.getUserManager().isLoggedIn());
    }

    @Test
    public void anEmptyFieldOrAnUntickedAgreementIsCheckedBeforeAnyRequest() {
        LoginActivity activity = open("13800000003", "");
        // With an empty password the button is disabled.
        assertFalse(activity.findViewById(R.id.login_tv).isEnabled());
        // performClick still runs the listener on a disabled view, so the field check itself is
        // tested and shows correct_num.
        activity.findViewById(R.id.login_tv).performClick();
        assertEquals(activity.getString(R.string.correct_num), ShadowToast.getTextOfLatestToast());

        activity.passwordInput.setText("secret3");
        activity.agreeCheckBox.setChecked(false);
        activity.findViewById(R.id.login_tv).performClick();
        // With every field filled but the agreement unticked, the check answers with up_tip.
        assertEquals(activity.getString(R.string.up_tip), ShadowToast.getTextOfLatestToast());
        // idle staying true and no current user show that neither check sent a request.
        assertTrue(activity.idle);
        assertNull(NetworkManager.getUserManager().getCurrentUser());
    }
}
