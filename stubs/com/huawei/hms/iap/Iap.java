package com.huawei.hms.iap;

import android.content.Context;

/**
 * Stand-in for Huawei IAP's entry point (the HMS SDK is not served and there is no HMS Core here).
 */
public class Iap {

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
