package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei IAP's consume answer (the HMS SDK is not served here).
 */
public class ConsumeOwnedPurchaseResult {
    private String consumePurchaseData;

    public String getConsumePurchaseData() {
        return consumePurchaseData;
    }
}
