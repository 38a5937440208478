/*
 * Tests the feedback form end to end. The write helper fills the content and contact fields of a
 * newly built screen and taps submit. Each test then reads the toast, the next started activity or
 * the ticket the server stored. A logged-in submission is stored under the user's id and closes
 * the screen. Blank content is refused locally, and a logged-out submission is sent to login while
 * the screen stays open.
 */
package com.lordavia.commonui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;

import appserver.Support;

import com.lordavia.camerarange.R;
import com.lordavia.commonui.account.act.LoginActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testing.Accounts;
import testing.FreshProcess;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class NewFeedBackActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    @Rule
    public FreshProcess fresh = new FreshProcess();

    /**
     * Used only to resolve string resources that are compared with toast texts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the screen right after the submit tap; the tap's effects may still be pending, which
     * is why the logged-in test waits afterwards.
     */
    private NewFeedBackActivity write(String content) {
        NewFeedBackActivity activity = Robolectric.buildActivity(NewFeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_feedback_contact)).setText("me@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void sendsTheFeedbackToTheServerUnderTheUser() {
        Accounts.registerPhone(server, "13700000001", "secret");
        NewFeedBackActivity activity = write("The ruler is 1 mm short");

        // Sending is asynchronous, and the screen finishing marks the server's answer as handled,
        // so the toast and ticket checks come after this wait.
        Waits.until(activity::isFinishing);
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Takes the first ticket the server's Support module stored; this test is the only one in
        // the class that submits successfully.
        Map<String, Object> ticket = server.server.module(Support.class).tickets().get(0);
        assertEquals(server.server.accounts().findByPhone("13700000001").id, ticket.get("user_id"));
        assertEquals("The ruler is 1 mm short", ticket.get("issue_content"));
        assertEquals("me@example.com", ticket.get("contact"));
    }

    @Test
    public void loggedOutIsSentToLogInAndEmptyIsRefused() {
        // Whitespace-only content is refused with the empty message, and that toast is still the
        // latest one, so no login toast was shown after it.
        NewFeedBackActivity activity = write("   ");
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("Hello");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the intent it returns, so the login start can be asserted
        // only once.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
