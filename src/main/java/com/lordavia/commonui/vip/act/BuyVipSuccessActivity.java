package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.camerarange.R;

/**
 * 购买成功页：extras EXTRA_BUY_MONTH (months bought) and EXTRA_BUY_STORAGE (the product's name).
 */
public class BuyVipSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_success);
        int months = getIntent().getIntExtra("EXTRA_BUY_MONTH", 0);
        String name = getIntent().getStringExtra("EXTRA_BUY_STORAGE");
        TextView detail = findViewById(R.id.tv_buy_detail);
        // A product of 0 months or less is a lifetime one.
        detail.setText(months > 0 ? getString(R.string.buy_vip_success_months, name, months)
                : getString(R.string.buy_vip_success_permanent, name));
        findViewById(R.id.btn_done).setOnClickListener(v -> finish());
    }
}
