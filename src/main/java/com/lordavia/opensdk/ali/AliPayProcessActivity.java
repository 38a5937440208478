/*
 * Starts an Alipay payment from an order string or a signed-parameters string found in the launch
 * intent, and converts the outcome into a PayResult. The order path calls PayTask.payV2 on a new
 * thread and posts the returned map to PayResultHandler on the main thread. The signed path opens
 * the Alipay app through a view intent. When that activity returns with request code 256, a
 * success result is built after a three-second delay.
 */
package com.lordavia.opensdk.ali;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import v4.AliPayResult;

public class AliPayProcessActivity extends BaseProcessActivity {
    public String orderInfo;
    public PayResultHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException during creation when PayManager has no ALI_PAY service
        // registered.
        Objects.requireNonNull(((PayManager) PayManager.getInstance()).getService(PayMode.Mode.ALI_PAY));

        handler = new PayResultHandler(this);
        // EXTRA_ORDER_INFO wins when both extras are present; with neither, no payment starts and
        // orderInfo stays null.
        if (null != (orderInfo = getIntent().getStringExtra("EXTRA_ORDER_INFO"))) {
            payByOrderInfo();
        } else if (null != (orderInfo = getIntent().getStringExtra("EXTRA_SIGN_INFO"))) {
            payBySignInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public final void payByOrderInfo() {
        // payV2 is called on a separate thread, and its result map reaches the main-thread handler
        // as message 1.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AliPayProcessActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, false); // 支付宝支付后回调的结果
                Message msg = handler.obtainMessage(1);
                msg.obj = result;
                msg.sendToTarget();
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public final void payBySignInfo() {
        String ext = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES";
        try {
            // URL-encoding keeps the signed string's own & and = characters inside the single
            // sign_params query value.
            ext += "&sign_params=" + URLEncoder.encode(new String(orderInfo.getBytes(), StandardCharsets.UTF_8), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            new PayResult(PayResult.Result.FAILED, 1005, orderInfo);
            // 没有可接收支付结果的回调
            throw new NullPointerException();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ext)); // 跳转到支付宝
        // Request code 256 must match the check in onActivityResult, or the return goes to the
        // superclass unhandled.
        startActivityForResult(intent, 256);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256) {
            // 无论返回结果如何，延迟后按成功处理
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PayResult(PayResult.Result.SUCCESS, 1000, orderInfo);
                    // 没有可接收支付结果的回调
                    throw new NullPointerException();
                }
            }, 3000);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class PayResultHandler extends Handler {
        /**
         * Weak reference, so a late message from the pay thread is ignored once the activity is
         * gone or destroyed.
         */
        public final WeakReference<AliPayProcessActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            final AliPayProcessActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    AliPayResult payResult = new AliPayResult((Map) msg.obj);
                    String resultInfo = payResult.getResult();

                    // Any status other than exactly "9000", including null, maps to FAILED with
                    // code 1005; both outcomes carry the result text.
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        new PayResult(PayResult.Result.SUCCESS, 1000, resultInfo);
                    } else {
                        new PayResult(PayResult.Result.FAILED, 1005, resultInfo);
                    }
                    // 没有可接收支付结果的回调
                    throw new NullPointerException();
            }
        }

        public PayResultHandler(AliPayProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}
