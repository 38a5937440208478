package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Tencent QQ SDK (the SDK is not served here). It keeps no session. A login
 * answers "QQ is not installed" when the QQ app is missing; with the app present nobody is there to
 * confirm, so the login is cancelled.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    public void logout(Context context) {
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        listener.onCancel();
        return 0;
    }

    /**
     * No QQ screen was started, so there is no answer to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
