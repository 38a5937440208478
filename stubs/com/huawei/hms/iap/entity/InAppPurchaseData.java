package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Huawei IAP's purchase data parser (the HMS SDK is not served here): reads the
 * purchase token from the purchase data JSON.
 */
public class InAppPurchaseData {
    private final String purchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no purchase data");
        }
        purchaseToken = new JSONObject(json).optString("purchaseToken", null);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
