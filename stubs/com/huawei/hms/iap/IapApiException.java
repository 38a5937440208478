package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei IAP's request failure (the HMS SDK is not served here).
 */
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(int statusCode, String message) {
        super(message);
        status = new Status(statusCode, message);
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
