/*
 * Resets a password through the forgot-password screen, which the login screen starts for a
 * result. The result hands the phone number back to the login screen, and the test then checks
 * that only the new password logs in.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class PhoneForgetPwdActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void resetsThePasswordAndTheLoginScreenTakesThePhone() {
        Accounts.registerPhone(server, "13700000001", "old-pass");
        NetworkManager.getUserManager().logout();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        // The forgot screen is started for a result, and that request intent is kept so the result
        // can be delivered to it later.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(login).getNextStartedActivityForResult();
        PhoneForgetPwdActivity activity = Robolectric.buildActivity(PhoneForgetPwdActivity.class, started.intent).setup().get();

        activity.phoneInput.setText("13700000001");
        activity.findViewById(R.id.get_code).performClick();
        Waits.until(() -> activity.codeToken != null);
        activity.codeInput.setText(server.server.accounts().lastCode("13700000001"));
        activity.passwordInput.setText("new-pass");
        activity.findViewById(R.id.submit).performClick();
        Waits.until(activity::isFinishing);

        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // Delivering RESULT_OK with the returned intent makes the login screen fill in the phone
        // field.
        Shadows.shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("13700000001", login.phoneInput.getText().toString());

        // The new password logs in; the old one no longer does.
        login.passwordInput.setText("old-pass");
        // Ticking the agreement once covers both login attempts that follow.
        login.agreeCheckBox.setChecked(true);
        login.findViewById(R.id.login_tv).performClick();
        // After the refused attempt the screen becomes idle but does not finish.
        Waits.until(() -> login.idle);
        assertFalse(NetworkManager.getUserManager().isLoggedIn());
        login.passwordInput.setText("new-pass");
        login.findViewById(R.id.login_tv).performClick();
        Waits.until(login::isFinishing);
        assertTrue(NetworkManager.getUserManager().isLoggedIn());
    }
}
