/*
 * Exercises the user session against the shared test server. The tests cover a session restored
 * after a simulated restart, a user token refreshed after the server expires it, and an app token
 * fetched again after expiry. They also cover a refused token that logs the user out, and a
 * refresh that fails while the server is down. Each test registers its own phone number, so
 * leftover accounts on the shared server do not collide.
 */
package com.lordavia.commonapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.account.act.UserInfoActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import io.reactivex.observers.TestObserver;
import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void sessionSurvivesARestart() {
        // Registering also logs the user in and returns the created user.
        User2 user = Accounts.registerPhone(server, "13400000001", "pass31");

        // A new start of the app: what was only in memory is gone, the start code runs again.
        UserTokenLoader.getInstance().setUserToken(null, false);
        // Running onCreate again restores the session from storage, because the in-memory token
        // was cleared just above.
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(NetworkManager.getUserManager().isLoggedIn());
        assertEquals(user.getId(), NetworkManager.getUserManager().getCurrentUser().getId());
        // Accounts.answer yields the server's response, and these tests treat code 0 as success.
        assertEquals(0, Accounts.answer(NetworkManager.getUserManager().fetchUserInfo()).getCode());
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("13400000001", ((TextView) profile.findViewById(R.id.user_phone)).getText().toString());
    }

    @Test
    public void anExpiredUserTokenIsRefreshedOnCode55555() {
        Accounts.registerPhone(server, "13400000002", "pass32");
        String oldToken = UserTokenLoader.getInstance().getToken();
        // All user tokens on the server are expired. The rename below then hits the expired token
        // and has to refresh it on the way.
        server.server.accounts().expireUserTokens();

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.nameInput.setText("Renamed");
        profile.findViewById(R.id.save_name).performClick();
        // The loading layout hides once the save request has finished, whether it succeeded or
        // failed.
        Waits.until(() -> profile.loadingLayout.getVisibility() != View.VISIBLE);

        assertEquals("Renamed", NetworkManager.getUserManager().getCurrentUser().getE_name());
        // A changed token plus the stored new name show that the refresh happened and the request
        // was retried.
        assertNotEquals(oldToken, UserTokenLoader.getInstance().getToken());
        assertEquals(0, Accounts.answer(NetworkManager.getUserManager().fetchUserInfo()).getCode());
    }

    @Test
    public void anExpiredAppTokenIsFetchedAgainOnCode3333() {
        Accounts.registerPhone(server, "13400000003", "pass33");
        // Logging out first means the login request below depends on the app token alone.
        NetworkManager.getUserManager().logout();
        String oldToken = AppTokenManager.getInstance().getAppToken();
        server.server.expireAppTokens();

        Accounts.answer(NetworkManager.getUserManager().loginWith(null,
                new LoginingInfo("13400000003", "pass33", -1)));

        assertTrue(NetworkManager.getUserManager().isLoggedIn());
        // The login only succeeds if a new app token was fetched after the old one expired.
        assertNotEquals(oldToken, AppTokenManager.getInstance().getAppToken());
    }

    @Test
    public void aUserTokenTheServerRefusesLogsTheUserOut() {
        Accounts.registerPhone(server, "13400000004", "pass34");
        // The stored token is replaced with one the server does not know.
        UserTokenLoader.getInstance().setUserToken("revoked", true);

        AtomicReference<Throwable> failed = new AtomicReference<>();
        // The success handler does nothing. Only the error matters, and the test waits for it
        // before checking the login state.
        NetworkManager.getUserManager().fetchUserInfo().subscribe(result -> {
        }, error -> failed.set((Throwable) error));
        Waits.until(() -> failed.get() != null);

        assertFalse(NetworkManager.getUserManager().isLoggedIn());
    }

    @Test
    public void aUserTokenRefreshThatFailsIsAnErrorNotTheOldToken() throws IOException {
        Accounts.registerPhone(server, "13400000005", "pass35");

        // The server can't be reached while the token is refreshed.
        server.server.stop();
        try {
            // The observer subscribes at once, and the assertions run right after subscribing
            // without waiting. They require an IOException error and no emitted token, so the old
            // token is never handed back as if it were new.
            TestObserver<?> refreshed = UserTokenLoader.getInstance().fetchToken().test();
            refreshed.assertNoValues();
            refreshed.assertError(IOException.class);
        } finally {
            // Listening again on the default port in finally keeps the server that the class rule
            // shares usable by the other tests.
            server.server.listen(AppServer.DEFAULT_PORT);
        }
    }
}
