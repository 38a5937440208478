/*
 * Short-lived activity that receives a payment callback intent, passes it to the PayManager
 * singleton and closes at once. It does this both on first launch and when an existing instance
 * gets a new intent.
 */
package com.lordavia.mi.distancemeter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lordavia.opensdk.core.R$layout;
import com.lordavia.opensdk.core.pay.PayManager;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the pay_process layout for the brief moment before finish takes effect.
        setContentView(R$layout.pay_process);
        PayManager.getInstance().handleIntent(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the following getIntent return the new intent; without it the old launch
        // intent would be handled a second time.
        setIntent(intent);
        PayManager.getInstance().handleIntent(getIntent());
        finish();
    }
}
