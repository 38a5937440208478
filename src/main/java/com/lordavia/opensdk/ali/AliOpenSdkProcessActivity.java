/*
 * Runs an Alipay account authorisation and turns its outcome into a LoginResult for the login
 * service registered for ZHIFUBAO. onCreate looks up that service and the app id, and the first
 * onResume starts authorisation. The SDK callback, a failed start, or a timeout check on a later
 * resume ends the activity. The flags authStarted and resultReceived are shared by onResume, the
 * callback and the handler, so a user who returns without a result gets failure 400 instead of an
 * endless wait.
 */
package com.lordavia.opensdk.ali;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import loginservice.AliLoginService;
import loginservice.LoginManager;
import payutil.AlipayChecker;

/**
 * 支付宝登录Activity
 */
public class AliOpenSdkProcessActivity extends BaseProcessActivity {
    public AliLoginService loginService;
    public String appId;
    public LoginResultHandler handler;
    /**
     * Set first thing in authCallback and read by LoginResultHandler, so the timeout failure is
     * skipped once any result has arrived.
     */
    public boolean resultReceived = false;
    /** 是否已经开始认证 */
    public boolean authStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginService = (AliLoginService) LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO);
        appId = getIntent().getStringExtra("EXTRA_APPID");
        handler = new LoginResultHandler(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (authStarted) { // 返回该Activity时检查是否已收到结果
            // If resultReceived is still false when message 1 is handled 200 ms later, the handler
            // reports failure 400 and the activity finishes.
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            // authStarted becomes true only after execute returns without throwing, so this branch
            // runs at most until one start succeeds.
            startAlipayAuth();
        }

    }

    public OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String memo, Bundle bundle) {
            resultReceived = true;
            String.format("结果码: %s\n结果信息: %s\n结果数据: %s",
                    resultCode, memo, bundleToString(bundle));
            // Only 9000 counts as success; any other code becomes failure 404 carrying code and
            // memo, e.g. code 6001 gives "登录返回错误--resultCode:6001,memo:…".
            if (resultCode == 9000) {
                // A null bundle is treated like a missing auth_code and gives failure 405 instead
                // of an exception.
                String authCode = bundle == null ? null : (String) bundle.get("auth_code");
                if (TextUtils.isEmpty(authCode)) { // 未获得authcode
                    onLoginFail(405, "auth_code 为空 memo:" + memo);
                } else {
                    LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, 0, "登录成功");
                    LoginResult.ThreeLoginInfo threeLoginInfo = new LoginResult.ThreeLoginInfo(LoginMode.Mode.ZHIFUBAO);
                    threeLoginInfo.setZfbAuthCode(authCode);
                    result.setLoginInfo(threeLoginInfo);
                    // The success path delivers directly instead of going through onLoginFail, so
                    // it must finish the activity itself.
                    loginService.deliverResult(result);

                    AliOpenSdkProcessActivity.this.finish();
                }

            } else {
                onLoginFail(404, "登录返回错误--resultCode:" + resultCode + ",memo:" + memo);
            }
        }
    };

    /**
     * Writes each entry as key=>value followed by a newline; a bundle holding auth_code x gives
     * "auth_code=>x" plus a newline, and null gives the text null.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String key : bundle.keySet()) {
                sb.append(key).append("=>").append(bundle.get(key)).append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * 启动支付宝授权
     */
    public void startAlipayAuth() {
        if (TextUtils.isEmpty(appId) || loginService == null) { // 未配置 loginService 或 appId
            onLoginFail(402, "未配置AliLoinService 或者 appid  schem 为空");
            return;
        }


        // A missing client reports 401 straight to loginService, which is non-null after the check
        // above, and shows a long toast instead of going through onLoginFail.
        if (!AlipayChecker.isAlipayInstalled(this)) {
            loginService.onLoginError(401, "未安装支付宝客户端");
            Toast.makeText(this, com.lordavia.opensdk.core.R$string.alipay_no, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // Any exception while building or executing the task becomes failure 403, and
            // authStarted stays false.
            OpenAuthTask openAuthTask = new OpenAuthTask(this);
            Map<String, String> params = new HashMap<>();
            String url = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id="
                    + appId + "&scope=auth_user&state=init";
            params.put("url", url);

            // The return scheme comes from the ali module's alipay_scheme string resource; the
            // outcome arrives through authCallback.
            openAuthTask.execute(this.getString(R$string.alipay_scheme), OpenAuthTask.BizType.AccountAuth,
                params, authCallback, false);
            authStarted = true;
        } catch (Exception e) {
            onLoginFail(403, "OpenAuthTask 执行出错");
            return;
        }
    }


    /**
     * Holds the activity weakly, so a delayed message that arrives after the activity is gone or
     * destroyed is dropped.
     */
    public static class LoginResultHandler extends Handler {
        public final WeakReference<AliOpenSdkProcessActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            final AliOpenSdkProcessActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (activity.resultReceived) { // 无需处理
                        return;
                    }
                    activity.onLoginFail(400, "未获取到登录结果");
                    break;
            }
        }

        public LoginResultHandler(AliOpenSdkProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Common failure exit: it wraps code and message in a FAIL LoginResult, delivers it when a
     * service exists and finishes the activity in every case.
     */
    public void onLoginFail(int code, String errorMsg) {
        new StringBuilder().append(" onFail code:").append(code).append(",errorMsg:").append(errorMsg);

        LoginResult loginResult = new LoginResult(LoginResult.Result.FAIL, code, errorMsg);
        // With no Alipay login service registered there is nobody to report to.
        if (loginService != null) loginService.deliverResult(loginResult);
        AliOpenSdkProcessActivity.this.finish();
    }
}
