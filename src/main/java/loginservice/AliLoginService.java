/*
 * Starts Alipay login by opening AliOpenSdkProcessActivity. startLogin returns at once and
 * produces no result itself.
 */
package loginservice;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.ali.AliOpenSdkProcessActivity;

/**
 * 支付宝登录：由 AliOpenSdkProcessActivity 完成授权，结果为 auth code。
 */
public class AliLoginService extends LoginService {

    public AliLoginService(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected void startLogin() {
        // FLAG_ACTIVITY_NEW_TASK is needed because context holds the application context, and an
        // activity cannot be started from a non-activity context without it.
        context.startActivity(new Intent(context, AliOpenSdkProcessActivity.class)
                .putExtra("EXTRA_APPID", appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
