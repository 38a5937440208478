/*
 * Runs one Huawei IAP task, chosen by the EXTRA_PROCESS_METHOD extra, and then closes. It first
 * looks up the HUAWEI_PAY service from PayManager. A purchase runs buy, then createPurchaseIntent,
 * then openCashier, then onActivityResult, and finishWith reports each purchase outcome as a
 * PayResult before closing. Opening the subscription manager reports nothing back, and consuming
 * is left entirely to HuaweiIapPayment.
 */
package com.lordavia.opensdk.huawei.pay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.lordavia.camerarange.R;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;
import com.lordavia.opensdk.core.pay.PayService;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import huawei.services.HuaweiIapPayment;

/**
 * 华为支付处理页面。EXTRA_PROCESS_METHOD: 1 购买/订阅（EXTRA_PRICE_TYPE, EXTRA_OUT_TRADE_NO,
 * EXTRA_PRODUCT_ID），2 打开订阅管理，3 消耗 EXTRA_PRODUCT_ID 中的购买凭证。
 * Every outcome goes back through HuaweiIapPayment.notifyResult.
 */
public class HuaweiPayProcessActivity extends BaseProcessActivity {
    /**
     * Request code for the cashier screen; onActivityResult ignores any other code.
     */
    private static final int REQUEST_PAY = 4001;

    private HuaweiIapPayment payment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayService service = ((PayManager) PayManager.getInstance()).getService(PayMode.Mode.HUAWEI_PAY);
        // Without a HuaweiIapPayment there is nothing to report to, so the page closes with a
        // toast and payment stays null.
        if (!(service instanceof HuaweiIapPayment)) {
            Toast.makeText(this, R.string.not_support_pay_huawei, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        payment = (HuaweiIapPayment) service;
        Intent intent = getIntent();
        String productId = intent.getStringExtra("EXTRA_PRODUCT_ID");
        // A missing method extra reads as 0 and, like any unknown value, closes the page at once.
        int method = intent.getIntExtra("EXTRA_PROCESS_METHOD", 0);
        if (method == 1) {
            // The price type defaults to a consumable in-app product when the extra is missing.
            buy(productId, intent.getIntExtra("EXTRA_PRICE_TYPE", IapClient.PriceType.IN_APP_CONSUMABLE),
                    intent.getStringExtra("EXTRA_OUT_TRADE_NO"));
        } else if (method == 2) {
            openSubscriptionManager();
        } else if (method == 3) {
            // consumePurchase reports the result and finishes this page itself.
            payment.consumePurchase(this, productId);
        } else {
            finish();
        }
    }

    /**
     * The server's order number goes with the purchase as the developer payload, so the server
     * can match the purchase data to its order.
     */
    private void buy(String productId, int priceType, String outTradeNo) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(outTradeNo);
        // On success the intent result goes to openCashier; any failure is mapped by failure and
        // then reported.
        Iap.getIapClient(this).createPurchaseIntent(req)
                .addOnSuccessListener(this::openCashier)
                .addOnFailureListener(e -> finishWith(failure(e)));
    }

    private void openCashier(PurchaseIntentResult result) {
        try {
            // Launches the Huawei cashier, whose outcome arrives in onActivityResult under
            // REQUEST_PAY.
            result.getStatus().startResolutionForResult(this, REQUEST_PAY);
        } catch (IntentSender.SendIntentException e) {
            // A launch failure is reported as code 1004 with the exception message.
            finishWith(new PayResult(PayResult.Result.FAILED, 1004, getString(R.string.pay_error) + " " + e.getMessage()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAY) {
            return;
        }
        // The returned intent is parsed into a return code and, on success, the purchase data and
        // its signature.
        PurchaseResultInfo info = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
        if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
            // Paid at the store. The server verifies the purchase data before anything is granted.
            PayResult result = new PayResult(PayResult.Result.SUCCESS, 1000, "");
            result.setHuaweiPurchaseData(info.getInAppPurchaseData());
            result.setHuaweiPurchaseDataSignature(info.getInAppDataSignature());
            finishWith(result);
        } else if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_CANCEL) {
            finishWith(new PayResult(PayResult.Result.FAILED, 1002, getString(R.string.pay_cancelled)));
        } else {
            // Any other return code is a generic failure, 1004, with the code appended to the
            // pay_error text.
            finishWith(new PayResult(PayResult.Result.FAILED, 1004, getString(R.string.pay_error) + " " + info.getReturnCode()));
        }
    }

    private PayResult failure(Exception e) {
        // Only an IapApiException carries a store status code. Any other exception counts as
        // ORDER_STATE_FAILED and so maps to 1004.
        int statusCode = e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : OrderStatusCode.ORDER_STATE_FAILED;
        // A user cancel is reported as 1002, the same as a cancel inside the cashier.
        if (statusCode == OrderStatusCode.ORDER_STATE_CANCEL) {
            return new PayResult(PayResult.Result.FAILED, 1002, getString(R.string.pay_cancelled));
        }
        return new PayResult(PayResult.Result.FAILED, 1004, getString(R.string.pay_error) + " " + e.getMessage());
    }

    /**
     * Reporting and closing happen in one step, so no purchase path can close the page without a
     * result.
     */
    private void finishWith(PayResult result) {
        payment.notifyResult(result);
        finish();
    }

    /**
     * Opens the store's subscription management page through the IAP client; neither outcome calls
     * notifyResult.
     */
    private void openSubscriptionManager() {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);
        Iap.getIapClient(this).startIapActivity(req)
                .addOnSuccessListener(result -> {
                    // The store page is launched from this activity, which then closes and leaves
                    // that page on top.
                    result.startActivity(this);
                    finish();
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(this, R.string.open_edit_subscribe_faild, Toast.LENGTH_LONG).show();
                    finish();
                });
    }
}
