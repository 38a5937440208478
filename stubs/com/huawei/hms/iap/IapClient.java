package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for the Huawei IAP client. Billing is not rebuilt: there is no HMS Core and no cashier
 * on this machine, so every request fails as unavailable and nothing is ever bought. Purchases stay
 * unpaid. Only a test's own call may set {@link #cashierAnswer}, the answer of a cashier that
 * opens for a purchase.
 */
public class IapClient {
    /** The cashier's answer for a test, or null: no cashier, the purchase fails as unavailable. */
    public static PurchaseResultInfo cashierAnswer;

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_SUBSCRIPTION = 2;
    }

    private static <T> Task<T> unavailable() {
        return new Task<>(null, new IapApiException(OrderStatusCode.ORDER_STATE_FAILED, "HMS Core is not available"));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return unavailable();
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return unavailable();
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return unavailable();
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (cashierAnswer != null) {
            return new Task<>(new PurchaseIntentResult(new Status(0, "cashier", new Intent("com.huawei.hms.iap.CASHIER"))), null);
        }
        return unavailable();
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return unavailable();
    }

    /**
     * Without a test's answer no cashier ran, so its answer is a cancelled purchase.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return cashierAnswer != null ? cashierAnswer : new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL);
    }
}
