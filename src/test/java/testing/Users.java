package testing;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;

import appserver.AppServer;
import core.ScoreManager;

/**
 * Signs a new user in through the app's own account client: asks the stand-in server for an
 * e-mail code, registers with it (which logs the user in), waits until the session has the user
 * and loads the user's points.
 */
public final class Users {
    private Users() {
    }

    @SuppressWarnings("unchecked")
    public static void logIn(AppServer server, String email) {
        ResponseResult<String>[] sent = new ResponseResult[1];
        NetworkManager.getApiService().fetchInfo(email, "en").subscribe(r -> sent[0] = (ResponseResult<String>) r);
        Waits.until(() -> sent[0] != null);
        NetworkManager.getUserManager().loginWithCredentials(null, email, "secret12",
                server.accounts().lastCode(email), sent[0].getData(), 3).subscribe(r -> { });
        Waits.until(() -> NetworkManager.getUserManager().isLoggedIn());
        // The points the screens read are the new user's from here on.
        boolean[] scored = {false};
        ScoreManager.getInstance().queryScore().subscribe(r -> scored[0] = true);
        Waits.until(() -> scored[0]);
    }
}
