package loginservice;

import android.content.Context;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * 华为账号登录。Huawei ID sign-in needs HMS Core's account kit, which this build does not include,
 * so a login ends at once as not available.
 */
public class HuaweiLoginService extends LoginService {

    public HuaweiLoginService(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected void startLogin() {
        deliverResult(new LoginResult(LoginResult.Result.FAIL, 501, "Huawei ID sign-in is not available"));
    }
}
