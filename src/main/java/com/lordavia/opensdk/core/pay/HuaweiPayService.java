/*
 * Extends PayService with Huawei-only calls that PayManager reaches by casting: product and
 * purchase queries, and purchase verification after a server delivery returns code 10015, each
 * reporting through its own callback.
 */
package com.lordavia.opensdk.core.pay;

import android.app.Activity;

import java.util.Collection;
import java.util.List;

public interface HuaweiPayService extends PayService {

    /**
     * Both callbacks carry raw Lists, so callers cast their elements themselves.
     */
    interface PurchaseCallback {
        void onSuccess(List products);

        void onFail(String message);
    }

    interface QueryCallback {
        void onSuccess(List purchaseList);

        void onFail(String message);
    }



    /**
     * The first list holds the ids of one-off products, the second those of subscriptions.
     */
    void queryProducts(Activity activity, Collection<String> purchaseProductIds, Collection<String> subProductIds, PurchaseCallback purchaseCallback);

    void queryPurchases(Activity activity, boolean onlyMine, QueryCallback queryCallback);

    void verifyPurchase(String purchaseData, PayManager.PayResultCallback resultCallback);
}
