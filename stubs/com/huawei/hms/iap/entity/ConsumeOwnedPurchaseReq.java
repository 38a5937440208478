package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei IAP's consume request (the HMS SDK is not served here).
 */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;
    private String developerChallenge;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setDeveloperChallenge(String developerChallenge) {
        this.developerChallenge = developerChallenge;
    }
}
