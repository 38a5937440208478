package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei IAP's order status codes (the HMS SDK is not served here).
 */
public interface OrderStatusCode {
    int ORDER_STATE_SUCCESS = 0;
    int ORDER_STATE_FAILED = -1;
    int ORDER_STATE_CANCEL = 60000;
}
