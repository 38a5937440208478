/*
 * Offers the third-party logins and a way on to phone login. onCreate shows a button for a mode
 * only when LoginManager has a service for it. After the agreement box is ticked, a login button
 * runs startSdkLogin: the SDK sign-in first, then the server login with its result. The loading
 * layout stays visible across both steps and each ending path hides it. After a server login, an
 * account without a mobile number goes on to binding: by e-mail on the Huawei international
 * market, by phone otherwise.
 */
package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.userdatacollection.core.impl.ConsentManager;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import market.MarketLauncher;

import loginservice.LoginManager;
import loginservice.LoginService;

/**
 * 登录方式选择: the third-party logins that have a service, and the phone login (LoginActivity
 * without its third-party row, which comes back here on back).
 */
public class ThreeLoginActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = "ThreeLoginActivity";

    public CheckBox agreeCheckBox;
    public View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_login);
        agreeCheckBox = findViewById(R.id.check_agree);
        loadingLayout = findViewById(R.id.load);
        // Each button gets the listener even when hidden; GONE keeps a mode without a service from
        // being tapped.
        showIfAvailable(R.id.login_wx, LoginMode.Mode.WECHAT);
        showIfAvailable(R.id.login_qq, LoginMode.Mode.QQ);
        showIfAvailable(R.id.login_zfb, LoginMode.Mode.ZHIFUBAO);
        showIfAvailable(R.id.login_hauwei, LoginMode.Mode.HUAWEI);
        findViewById(R.id.phone_login).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);
    }

    private void showIfAvailable(int id, LoginMode.Mode mode) {
        View button = findViewById(id);
        button.setOnClickListener(this);
        button.setVisibility(LoginManager.getInstance().getLoginService(mode) != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quit) {
            finish();
        } else if (v.getId() == R.id.phone_login) {
            // The extra false hides LoginActivity's third-party row, and finish takes this screen
            // off the stack.
            startActivity(new Intent(this, LoginActivity.class).putExtra("EXTRA_SHOW_THREE_LOGIN", false));
            finish();
        } else if (v.getId() == R.id.tv_ua) {
            // The agreement and privacy links are handled before the checkbox test, so they open
            // without the tick.
            WebViewActivity.start(this, new ConsentManager().getUserAgreementUrl(this));
        } else if (v.getId() == R.id.tv_pp) {
            WebViewActivity.start(this, new ConsentManager().getPrivacyPolicyUrl(this));
        } else if (!agreeCheckBox.isChecked()) {
            Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.login_wx) {
            startSdkLogin(LoginMode.Mode.WECHAT, 1);
        } else if (v.getId() == R.id.login_qq) {
            startSdkLogin(LoginMode.Mode.QQ, 0);
        } else if (v.getId() == R.id.login_zfb) {
            startSdkLogin(LoginMode.Mode.ZHIFUBAO, 2);
        } else if (v.getId() == R.id.login_hauwei) {
            startSdkLogin(LoginMode.Mode.HUAWEI, 4);
        }
    }

    /**
     * The SDK's sign-in, then the server login with what it gave (login type 0 QQ, 1 WeChat,
     * 2 Alipay, 4 Huawei, as in LoginActivity).
     */
    public final void startSdkLogin(LoginMode.Mode mode, int loginType) {
        // Shown before the SDK call and hidden on every ending below: onError, a failed SDK
        // result, or AccountAnswer once the server answers or fails.
        loadingLayout.setVisibility(View.VISIBLE);
        LoginManager.getInstance().login(mode, new LoginService.LoginCallback() {
            @Override
            public void onError(int code, String msg) {
                loadingLayout.setVisibility(View.GONE);
                // An SDK error is only logged; the user sees no message.
                Log.e(TAG, "third login error " + code + ": " + msg);
            }

            @Override
            public void onResult(LoginResult loginResult) {
                if (loginResult.getResult() != LoginResult.Result.SUCCESS) {
                    loadingLayout.setVisibility(View.GONE);
                    // Result code 1 shows login_cancle; any other failed result shows reg_break.
                    Toast.makeText(ThreeLoginActivity.this, loginResult.getCode() == 1 ? R.string.login_cancle : R.string.reg_break, Toast.LENGTH_LONG).show();
                    return;
                }
                // The server request is built from the type number, the Huawei international flag
                // and the login data the SDK returned.
                LoginingInfo info = new LoginingInfo(loginType, MarketLauncher.getInstance().isHuaweiIntl(), loginResult.getLoginInfo());
                NetworkManager.getUserManager().loginWith(ThreeLoginActivity.this, info).subscribe(new AccountAnswer<UserAndVipTime>(ThreeLoginActivity.this, loadingLayout) {
                    @Override
                    void onSuccess(ResponseResult<UserAndVipTime> result) {
                        // An account without a phone goes on to bind one (an e-mail abroad).
                        if (TextUtils.isEmpty(result.getData().getUser().getMobile())) {
                            // The bind screen starts before finish, so it replaces this one; an
                            // account that has a mobile number simply closes the screen.
                            startActivity(new Intent(ThreeLoginActivity.this, MarketLauncher.getInstance().isHuaweiIntl() ? EmailActivity.class : PhoneBindActivity.class));
                        }
                        finish();
                    }

                    @Override
                    void onRefused(ResponseResult<UserAndVipTime> result) {
                        // 1111 has its own text; any other code shows the server's message or
                        // unknown_error.
                        if (result.getCode() == 1111) {
                            Toast.makeText(ThreeLoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                        } else {
                            super.onRefused(result);
                        }
                    }
                });
            }
        });
    }
}
