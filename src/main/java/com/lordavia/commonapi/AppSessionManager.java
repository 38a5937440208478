package com.lordavia.commonapi;

import android.content.Context;

/**
 * The app's user session: UserSessionManager as it is, over the app's ApiClient.
 */
public class AppSessionManager extends UserSessionManager {

    public AppSessionManager(ApiClient apiHolder) {
        super(apiHolder);
    }

    @Override
    public String getPlatformName() {
        return "android";
    }

    @Override
    public boolean initSdk(Context context) {
        return true;
    }
}
