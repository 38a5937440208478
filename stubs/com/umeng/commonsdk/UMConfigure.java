package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * Stand-in for Umeng's SDK set-up (Umeng is not served): it only keeps its state. Events reach
 * MobclickAgent's record once init ran after the privacy-policy grant.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean logEnabled = false;
    public static boolean policyGranted = false;
    public static boolean initialized = false;

    public static void preInit(Context context, String key, String channel) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        initialized = policyGranted;
        if (logEnabled) Log.i("UMConfigure", "init " + (initialized ? "done" : "refused: policy not granted"));
    }

    public static boolean isReporting() {
        return initialized && policyGranted;
    }

    /**
     * The device id and a mac address; this stand-in has no mac address.
     */
    public static String[] getTestDeviceInfo(Context context) {
        return new String[]{Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), ""};
    }

    /**
     * No OAID provider is part of this stand-in, so the listener gets null.
     */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) listener.onGetOaid(null);
    }
}
