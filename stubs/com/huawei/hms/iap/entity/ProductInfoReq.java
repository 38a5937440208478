package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for Huawei IAP's product query (the HMS SDK is not served here).
 */
public class ProductInfoReq {
    private List<String> productIds;
    private int priceType;

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
