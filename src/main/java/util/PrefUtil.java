package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (calibration factor, measuring mode, person height, save folder...) in one
 * SharedPreferences file. MyApp.onCreate calls init first; the shared helpers that have no
 * Context of their own (PreferenceHelper, BroadcastRegistry, CropFileManager, StorageUtils) take
 * the application context kept here.
 */
public final class PrefUtil {
    public static final String PREFS_NAME = "camerarange_settings";
    private static Context appContext;
    private static SharedPreferences prefs;

    private PrefUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    public static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
