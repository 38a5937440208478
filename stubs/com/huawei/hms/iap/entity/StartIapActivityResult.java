package com.huawei.hms.iap.entity;

import android.content.Context;

/**
 * Stand-in for Huawei IAP's store page answer (the HMS SDK is not served here): it never comes,
 * because the request always fails here.
 */
public class StartIapActivityResult {

    public void startActivity(Context context) {
    }
}
