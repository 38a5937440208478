package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei IAP's owned-purchases query (the HMS SDK is not served here).
 */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
