/*
 * Channel payment backend that PayManager calls for purchase, subscribe, restore and support
 * checks, with results reported through PayResultCallback.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PayInfo;

public interface PayService {

    void purchase(PayInfo payInfo, PayManager.PayResultCallback resultCallback);

    void subscribe(PayInfo payInfo, PayManager.PayResultCallback resultCallback);

    Boolean supportsOperation(ILordaviaPay.OperationType operationType);

    /**
     * PayManager.restorePurchases passes null here.
     */
    void restore(String purchaseToken);

}
