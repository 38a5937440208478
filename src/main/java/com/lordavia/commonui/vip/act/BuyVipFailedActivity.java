/*
 * Shows why a VIP purchase failed, taking the text from the EXTRA_PAYRESULT string extra, and
 * closes when the done button is tapped.
 */
package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.camerarange.R;

/**
 * 购买失败页：extra EXTRA_PAYRESULT is the reason the payment gave.
 */
public class BuyVipFailedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_failed);
        String reason = getIntent().getStringExtra("EXTRA_PAYRESULT");
        TextView detail = findViewById(R.id.tv_buy_detail);
        // A missing or empty reason falls back to the generic buy_vip_failed_unknown text.
        detail.setText(TextUtils.isEmpty(reason) ? getString(R.string.buy_vip_failed_unknown) : reason);
        findViewById(R.id.btn_done).setOnClickListener(v -> finish());
    }
}
