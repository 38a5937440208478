package account;

import android.app.Activity;
import android.content.Context;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.UserSessionManager;
import com.lordavia.commonapi.entiy.User2;

/**
 * The signed-in user as the screens ask about it: login state, the user and its VIP state, all
 * read from the server client's session (NetworkManager.getUserManager()). VIP comes only from
 * the user data the server sends.
 */
public class UserSession {
    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private static UserSessionManager manager() {
        return NetworkManager.getUserManager();
    }

    public boolean isLoggedIn() {
        return manager() != null && manager().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean hasUser() {
        return isLoggedIn();
    }

    /**
     * Null when nobody is signed in.
     */
    public User2 getUser() {
        return manager() == null ? null : manager().getCurrentUser();
    }

    public User2 getUserInfo() {
        return getUser();
    }

    public User2 getAccount() {
        return getUser();
    }

    public boolean isVip() {
        return manager() != null && manager().isVip();
    }

    /**
     * True when a user is signed in; otherwise opens the login screen and answers false.
     */
    public boolean canPurchase(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        if (manager() != null) {
            manager().login(context);
        }
        return false;
    }

    public boolean checkLogin(Activity activity) {
        return canPurchase(activity);
    }
}
