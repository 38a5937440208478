package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei IAP's request to open a store page (the HMS SDK is not served here).
 */
public class StartIapActivityReq {
    public static final int TYPE_SUBSCRIBE_MANAGER_ACTIVITY = 2;

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
