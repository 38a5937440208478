package com.lordavia.opensdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lordavia.opensdk.core.R$layout;
import com.lordavia.opensdk.core.login.entiy.LoginMode;

import loginservice.LoginManager;
import loginservice.LoginService;
import loginservice.WeChatLoginService;

/**
 * Forwards WeChat callback intents to the registered WeChatLoginService and closes at once.
 */
public class WXBaseEntryActivity extends Activity {
    public final void handleIntent() {
        LoginService loginService = LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT);
        // If the WeChat service is not a WeChatLoginService, the intent is dropped.
        if(loginService instanceof WeChatLoginService) {
            ((WeChatLoginService) loginService).handleIntent(getIntent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.sdk_process);
        handleIntent();
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent must replace the first one before it
        // runs.
        setIntent(intent);
        handleIntent();
        finish();
    }


}
