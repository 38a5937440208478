/*
 * Starts from the profile of an account registered by e-mail, which has no phone yet. It binds a
 * phone through the bind screen that the profile opens, using a code sent by the test server. The
 * bound number then shows on the user and in the profile.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void bindsAPhoneToAnAccountWithout() {
        Accounts.registerEmail(server, "nophone@example.com", "pass11");
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        TextView phone = profile.get().findViewById(R.id.user_phone);
        // An account created by e-mail has no phone, so the row shows not_bound.
        assertEquals(profile.get().getString(R.string.not_bound), phone.getText().toString());

        profile.get().findViewById(R.id.bind_phone).performClick();
        Intent intent = Shadows.shadowOf(profile.get()).getNextStartedActivity();
        // The bind screen is built from the intent the profile's bind button started.
        PhoneBindActivity activity = Robolectric.buildActivity(PhoneBindActivity.class, intent).setup().get();
        activity.phoneInput.setText("13600000001");
        activity.findViewById(R.id.get_code).performClick();
        // codeToken is only set once the server has sent the code.
        Waits.until(() -> activity.codeToken != null);
        activity.codeInput.setText(server.server.accounts().lastCode("13600000001"));
        activity.findViewById(R.id.bind).performClick();
        Waits.until(activity::isFinishing);

        assertEquals(activity.getString(R.string.phone_bound), ShadowToast.getTextOfLatestToast());
        assertEquals("13600000001", NetworkManager.getUserManager().getCurrentUser().getMobile());
        // Pausing and resuming the profile refreshes its phone row. The TextView captured before
        // the bind is the one that changes.
        profile.pause().resume();
        assertEquals("13600000001", phone.getText().toString());
    }
}
