/*
 * Opens the e-mail screen the way the register screen does, then registers a new address with a
 * mailed code or logs in an existing one. It checks the signed-in user's e-mail afterwards.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /** The e-mail screen as the register screen's e-mail button opens it. */
    private EmailActivity open() {
        // The e-mail screen is built with the exact intent the register screen's button started,
        // so it gets the same extras as in the app.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.email).performClick();
        Intent intent = Shadows.shadowOf(register).getNextStartedActivity();
        return Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
    }

    @Test
    public void registersByEmail() {
        EmailActivity activity = open();
        activity.emailInput.setText("ann@example.com");
        activity.passwordInput.setText("mail-pass");
        activity.findViewById(R.id.get_code).performClick();
        // codeToken is set once the server has answered the code request, and only then does the
        // code exist on the server.
        Waits.until(() -> activity.codeToken != null);
        // The code is read from what the test server recorded for that address.
        activity.codeInput.setText(server.server.accounts().lastCode("ann@example.com"));
        activity.findViewById(R.id.register_tv).performClick();
        // The screen finishes only after registration has succeeded.
        Waits.until(activity::isFinishing);

        assertTrue(NetworkManager.getUserManager().isLoggedIn());
        assertEquals("ann@example.com", NetworkManager.getUserManager().getCurrentUser().getE_email());
    }

    @Test
    public void logsInByEmail() {
        Accounts.registerEmail(server, "bob@example.com", "mail-pass");
        // Logging out leaves the account on the server, but the app has no signed-in user.
        NetworkManager.getUserManager().logout();

        EmailActivity activity = open();
        // Opened from the register screen, the e-mail screen is not in bind mode.
        assertFalse(activity.bindMode);
        activity.emailInput.setText("bob@example.com");
        activity.passwordInput.setText("mail-pass");
        activity.findViewById(R.id.login_tv).performClick();
        Waits.until(activity::isFinishing);

        assertTrue(NetworkManager.getUserManager().isLoggedIn());
        assertEquals("bob@example.com", NetworkManager.getUserManager().getCurrentUser().getE_email());
    }
}
