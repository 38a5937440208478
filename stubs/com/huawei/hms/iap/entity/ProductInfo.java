package com.huawei.hms.iap.entity;

/**
 * Stand-in for a Huawei IAP store product (the HMS SDK is not served here).
 */
public class ProductInfo {
    private String productId;
    private String currency;
    private long microsPrice;
    private long originalMicroPrice;

    public String getProductId() {
        return productId;
    }

    public String getCurrency() {
        return currency;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public long getOriginalMicroPrice() {
        return originalMicroPrice;
    }
}
