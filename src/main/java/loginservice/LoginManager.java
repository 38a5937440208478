/*
 * Process-wide registry that maps each LoginMode.Mode to one LoginMode, whose LoginService does
 * the actual work. login and logout look the mode up and delegate to its service. For an
 * unregistered mode, login shows a toast and reports error -1 instead. The toast uses the
 * application stored by init, so init must run first.
 */
package loginservice;

import android.app.Application;
import android.widget.Toast;

import com.lordavia.camerarange.R;
import com.lordavia.opensdk.core.login.entiy.ILordaviaLogin;
import com.lordavia.opensdk.core.login.entiy.LoginMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * 第三方登录管理：应用启动时注册各登录方式，登录页按注册的方式显示按钮。
 */
public class LoginManager implements ILordaviaLogin {
    private static LoginManager instance;

    /**
     * EnumMap keeps at most one entry per mode. Its accesses are not synchronized; only
     * getInstance is.
     */
    private final Map<LoginMode.Mode, LoginMode> loginModes = new EnumMap<>(LoginMode.Mode.class);
    private Application application;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        this.application = application;
    }

    /**
     * Adding the same mode again replaces the earlier one.
     */
    @Override
    public ILordaviaLogin addLoginMode(LoginMode loginMode) {
        loginModes.put(loginMode.getMode(), loginMode);
        return this;
    }

    @Override
    public LoginService getLoginService(LoginMode.Mode mode) {
        LoginMode loginMode = loginModes.get(mode);
        // Returns null when the mode was never added.
        return loginMode == null ? null : loginMode.getLoginService();
    }

    @Override
    public void login(LoginMode.Mode mode, LoginService.LoginCallback callback) {
        LoginService service = getLoginService(mode);
        if (service == null) {
            Toast.makeText(application, R.string.not_init_login_mode, Toast.LENGTH_LONG).show();
            if (callback != null) {
                // The callback may be null; the error message names the missing mode.
                callback.onError(-1, "no login service for " + mode);
            }
            return;
        }
        service.login(callback);
    }

    @Override
    public void logout(LoginMode.Mode mode) {
        LoginService service = getLoginService(mode);
        // Logging out of an unregistered mode does nothing.
        if (service != null) {
            service.logout();
        }
    }
}
