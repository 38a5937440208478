package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for the HMS request status (the HMS SDK is not served here). It carries no resolution:
 * there is no HMS screen to open on this machine.
 */
public class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no HMS resolution: " + statusMessage);
    }
}
