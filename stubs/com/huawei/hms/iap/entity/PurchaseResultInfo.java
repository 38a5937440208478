package com.huawei.hms.iap.entity;

/**
 * Stand-in for the Huawei cashier's answer (the HMS SDK is not served here).
 */
public class PurchaseResultInfo {
    private final int returnCode;
    private String inAppPurchaseData;
    private String inAppDataSignature;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
