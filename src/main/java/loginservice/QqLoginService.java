/*
 * Starts QQ login by opening QQOpenSdkProcessActivity. startLogin returns at once and produces no
 * result itself.
 */
package loginservice;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.qq.QQOpenSdkProcessActivity;

/**
 * QQ登录：由 QQOpenSdkProcessActivity 完成，结果为 access token。
 */
public class QqLoginService extends LoginService {

    public QqLoginService(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected void startLogin() {
        // The method extra is 1 and the service's app id is passed along; NEW_TASK is required
        // because context is the application context.
        context.startActivity(new Intent(context, QQOpenSdkProcessActivity.class)
                .putExtra("EXTRA_METHOD", 1)
                .putExtra("EXTRA_APP_ID", appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
