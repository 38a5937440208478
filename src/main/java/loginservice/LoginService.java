package loginservice;

import android.content.Context;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * 一种第三方登录方式。login 保存回调并启动SDK登录，结果只交付一次。
 */
public abstract class LoginService {

    public interface LoginCallback {
        void onError(int code, String msg);

        void onResult(LoginResult result);
    }

    protected final Context context;
    protected final String appId;
    private LoginCallback callback;

    protected LoginService(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * A new login replaces the callback of one still waiting.
     */
    public void login(LoginCallback callback) {
        this.callback = callback;
        startLogin();
    }

    protected abstract void startLogin();

    /**
     * The SDK sessions are not kept after a login, so there is nothing to end.
     */
    public void logout() {
    }

    /**
     * Hands a result to the waiting caller; later results of the same login are dropped.
     */
    public void deliverResult(LoginResult result) {
        LoginCallback waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.onResult(result);
        }
    }

    /**
     * Ends the login with an error the SDK page has already shown to the user.
     */
    public void onLoginError(int code, String msg) {
        LoginCallback waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.onError(code, msg);
        }
    }
}
