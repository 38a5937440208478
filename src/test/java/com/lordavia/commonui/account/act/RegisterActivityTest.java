/*
 * Covers the register screen as the login screen opens it. getCode enters a phone and waits until
 * the send button leaves its sending text, and fill enters a code and a matching password pair and
 * submits. A successful phone registration logs the user in and closes the login screen too. An
 * already registered phone and a wrong code are both refused.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /** The register screen as the login screen's "register" button opens it. */
    private RegisterActivity openFrom(LoginActivity login) {
        // The register button's intent is captured so the screen can be built just as the app
        // starts it.
        login.findViewById(R.id.reg).performClick();
        Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The agreement is ticked so that submitting is not stopped by that check.
        activity.agreeCheckBox.setChecked(true);
        return activity;
    }

    private void getCode(RegisterActivity activity, String phone) {
        activity.phoneInput.setText(phone);
        activity.findViewById(R.id.get_code).performClick();
        String sending = activity.getString(R.string.send_in);
        // The button shows send_in while the request is out. Any other text means the request has
        // ended, whether it succeeded or failed.
        Waits.until(() -> !activity.getCodeButton.getText().toString().equals(sending));
    }

    private void fill(RegisterActivity activity, String code, String password) {
        activity.codeInput.setText(code);
        activity.passwordInput.setText(password);
        // Both password fields get the same value, so a mismatch cannot be what decides the
        // outcome.
        activity.passwordConfirmInput.setText(password);
        activity.findViewById(R.id.register_tv).performClick();
    }

    @Test
    public void registersByPhoneAndIsLoggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity activity = openFrom(login);
        getCode(activity, "13900000001");
        // A sent code leaves a session token on the screen.
        assertNotNull(activity.sessionToken);

        fill(activity, server.server.accounts().lastCode("13900000001"), "pass01");
        Waits.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(NetworkManager.getUserManager().isLoggedIn());
        assertEquals("13900000001", NetworkManager.getUserManager().getCurrentUser().getMobile());

        // The login screen that opened it closes with it, logged in.
        Shadows.shadowOf(login).receiveResult(Shadows.shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
    }

    @Test
    public void refusesARegisteredPhoneAndAWrongCode() {
        Accounts.registerPhone(server, "13900000002", "pass02");
        NetworkManager.getUserManager().logout();
        RegisterActivity activity = openFrom(Robolectric.buildActivity(LoginActivity.class).setup().get());

        getCode(activity, "13900000002");
        // Asking for a code for a registered phone shows phone_registered.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_registered), ShadowToast.getTextOfLatestToast());

        getCode(activity, "13900000003");
        String code = server.server.accounts().lastCode("13900000003");
        // The code picked is always wrong: 111111 if the real code is 000000, otherwise 000000.
        fill(activity, code.equals("000000") ? "111111" : "000000", "pass03");
        // canGoBack turns true once the register request has ended.
        Waits.until(() -> activity.canGoBack);
        // A wrong code shows code_past, and the screen stays open with nobody logged in.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.code_past), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(NetworkManager.getUserManager().isLoggedIn());
    }
}
