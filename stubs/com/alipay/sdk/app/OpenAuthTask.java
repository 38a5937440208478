package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for the Alipay SDK's account authorisation (the SDK is not served and the Alipay app is
 * not here). Nobody can confirm the authorisation, so every request answers "cancelled" (6001)
 * with no auth code.
 */
public class OpenAuthTask {

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle data);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        callback.onResult(6001, "cancelled", null);
    }
}
