/*
 * Runs a QQ login through the Tencent SDK for the QqLoginService registered with LoginManager,
 * reports the outcome to that service as a LoginResult, and then finishes. onCreate reads the
 * method and app id extras, creates the Tencent instance, logs out and starts a fresh login. The
 * SDK's reply comes back through onActivityResult and goes to loginListener. The listener turns it
 * into a success carrying the access token, or into a failure with its own code.
 */
package com.lordavia.opensdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import loginservice.QqLoginService;

import org.json.JSONObject;

import loginservice.LoginManager;
import loginservice.LoginService;

/**
 * 处理qq登录分享的Activity
 */
public class QQOpenSdkProcessActivity extends BaseProcessActivity {

    /**
     * Set in onCreate only for method 1, and only when the registered QQ service is a
     * QqLoginService. Both success and failure paths deliver through it, so it must be set before
     * any listener callback runs.
     */
    public QqLoginService qqLoginService;
    public Tencent mTencent;
    public String appId;
    /**
     * Shared by login and onActivityResult, so every SDK reply on either path ends up here.
     */
    public final IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object is reported as failure 102.
            if (response == null || ((JSONObject) response).length() == 0) {
                sendFailure(102, "QQ登录失败 返回结果异常：" + response);
                return;
            }

            try {
                JSONObject json = (JSONObject) response;
                // getString throws when a key is absent, so a reply lacking access_token,
                // expires_in or openid ends in the catch as failure 105.
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                String openId = json.getString("openid");
                // Keys that are present but empty are failure 104; for example, an expires_in of
                // "" gives 104.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires)) {
                    sendFailure(104, "QQ登录异常token ， expires， openId有空值");
                    return;
                }
                LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, "登录成功");
                LoginResult.ThreeLoginInfo info = new LoginResult.ThreeLoginInfo(LoginMode.Mode.QQ)
                        .setQqAccessToken(accessToken);
                result.setLoginInfo(info);

                qqLoginService.deliverResult(result);
                finish();
            } catch (Exception e) {
                e.getMessage();
                sendFailure(105, "QQ登录-getLoginUserInfo异常："+e.getMessage());
            }
        }

        @Override
        public void onError(UiError e) {
            sendFailure(103, e.errorMessage);
        }

        @Override
        public void onCancel() {
            sendFailure( 1, "登录取消");

        }

        // A warning delivers no result and does not finish the activity.
        @Override
        public void onWarning(int code) {
            //do nothing
            " login onWarning:".concat(String.valueOf(code));
        }
    };

    /**
     * Builds a FAIL result with the given code and message, hands it to qqLoginService and closes
     * the activity.
     */
    private void sendFailure(int code, String errorMsg) {
        " onFail code:".concat(String.valueOf(code)).concat(",errorMsg:").concat(String.valueOf(errorMsg));

        LoginResult result = new LoginResult(LoginResult.Result.FAIL, code, errorMsg);


        qqLoginService.deliverResult(result);
        finish();
    }

    public final void initTencent() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(appId, this);
        }
    }

    /**
     * Logging out first clears the session, so the validity check passes and a full login with
     * scope "all" starts every time. When there is no Tencent instance, nothing happens.
     */
    public final void login(Activity activity) {
        if (mTencent != null) {
            mTencent.logout(this);

            // 每次都从新登录
            if (!mTencent.isSessionValid()) {
                mTencent.login(activity, "all", loginListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request codes whose results are handed to the Tencent SDK
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which falls to the last branch and throws.
        int method = getIntent().getIntExtra("EXTRA_METHOD", 0);
        appId = getIntent().getStringExtra("EXTRA_APP_ID");
        if (method == 1) {
            LoginService loginService = LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ);
            // A null service also fails this check and throws.
            if (loginService instanceof QqLoginService) {
                qqLoginService = (QqLoginService) loginService;
                // A missing app id is reported to the login service as failure 101, and ends the
                // login.
                if (TextUtils.isEmpty(appId)) {
                    LoginResult result = new LoginResult(LoginResult.Result.FAIL, 101, "未配置app id");
                    qqLoginService.deliverResult(result);
                    finish();
                    return;
                }
                // appId is read before initTencent runs, and initTencent runs before login,
                // because login does nothing while mTencent is null.
                initTencent();
                login(this);
            } else {
                throw new RuntimeException("QQOpenSdkProcessActivity 仅能在QQLoingService中启动");
            }

        } else if (method == 2) {
            throw new RuntimeException("QQOpenSdkProcessActivity 未实现分享");

        } else {
            throw new RuntimeException("QQOpenSdkProcessActivity 不支持该处理方式");
        }
    }
}
