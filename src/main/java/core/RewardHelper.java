package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * The free uses of the metered features, kept on the device: one is added for each reward video
 * watched or points exchange, and one is used when the distance or height camera opens (the AI
 * count uses one after a recognition). The "Times" and "Count" names read the same counter; steel is the AI
 * rebar count (gangjin) and stick the AI stick count (qianzi).
 */
public class RewardHelper {
    private static final String PREFS = "reward_times";
    private static final String AR = "ar";
    private static final String GANGJIN = "gangjin";
    private static final String QIANZI = "qianzi";
    private static final String DISTANCE = "distance";
    private static final String HEIGHT = "height";
    private static final String PICTURE = "picture";

    private static WeakReference<Activity> lastCreated = new WeakReference<>(null);

    /**
     * Follows the activities as they are created, so showInterstitial knows the screen it is
     * called from.
     */
    public static void watch(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                lastCreated = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static SharedPreferences prefs() {
        return MyApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int get(String feature) {
        return prefs().getInt(feature, 0);
    }

    private static void add(String feature, int times) {
        prefs().edit().putInt(feature, get(feature) + times).apply();
    }

    /**
     * Uses one free use; a counter never goes below zero.
     */
    private static void consume(String feature) {
        if (get(feature) > 0) {
            add(feature, -1);
        }
    }

    /**
     * Whether the device supports AR measuring.
     */
    public static boolean isArSupported() {
        return MyApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AR);
    }

    /**
     * The camera screen opens for a distance measurement (type 0): one distance use is taken.
     */
    public static void prepareForDefaultType() {
        consume(DISTANCE);
    }

    /**
     * The camera screen opens for a height measurement: one height use is taken.
     */
    public static void prepareForOtherType() {
        consume(HEIGHT);
    }

    /**
     * Shows an interstitial ad on the screen being created (called from its onCreate), through
     * the screen's own ad code.
     */
    public static void showInterstitial() {
        Activity activity = lastCreated.get();
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            ((BaseActivity) activity).showInterstitialAd();
        }
    }

    public static int getArTimes() {
        return get(AR);
    }

    public static void addArTimes(int times) {
        add(AR, times);
    }

    public static void addGangjinTimes(int times) {
        add(GANGJIN, times);
    }

    public static void addQianziTimes(int times) {
        add(QIANZI, times);
    }

    public static int getDistanceTimes() {
        return get(DISTANCE);
    }

    public static void addDistanceTimes(int times) {
        add(DISTANCE, times);
    }

    public static int getHeightTimes() {
        return get(HEIGHT);
    }

    public static void addHeightTimes(int times) {
        add(HEIGHT, times);
    }

    public static int getPictureTimes() {
        return get(PICTURE);
    }

    public static void addPictureTimes(int times) {
        add(PICTURE, times);
    }

    public static int getArCount() {
        return getArTimes();
    }

    public static void addArCount(int times) {
        addArTimes(times);
    }

    public static int getGangjinCount() {
        return get(GANGJIN);
    }

    public static void addGangjinCount(int times) {
        addGangjinTimes(times);
    }

    public static int getQianziCount() {
        return get(QIANZI);
    }

    public static void addQianziCount(int times) {
        addQianziTimes(times);
    }

    public static int getDistanceCount() {
        return getDistanceTimes();
    }

    public static void addDistanceCount(int times) {
        addDistanceTimes(times);
    }

    public static int getHeightCount() {
        return getHeightTimes();
    }

    public static void addHeightCount(int times) {
        addHeightTimes(times);
    }

    public static int getPictureCount() {
        return getPictureTimes();
    }

    public static void addPictureCount(int times) {
        addPictureTimes(times);
    }

    public static int getSteelTimes() {
        return get(GANGJIN);
    }

    public static void addSteelTimes(int times) {
        addGangjinTimes(times);
    }

    public static void consumeSteelTimes() {
        consume(GANGJIN);
    }

    public static int getStickTimes() {
        return get(QIANZI);
    }

    public static void addStickTimes(int times) {
        addQianziTimes(times);
    }

    public static void consumeStickTimes() {
        consume(QIANZI);
    }
}
