package common;

import android.app.Activity;

import preference.PreferenceHelper;

/**
 * Launch statistics the discount offers go by: how many times the app was started and on how many
 * different days. The screens also report the state of the current start (splash shown, consent
 * pending, discounts enabled for this run), which nothing in the app reads, so it is not kept.
 */
public class DiscountStats {
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_DAY_COUNT = "launch_day_count";
    private static final String KEY_LAST_DAY = "last_launch_day";
    private static final long DAY_MS = 24 * 3600 * 1000L;

    private static DiscountStats instance;

    public static synchronized DiscountStats getInstance() {
        if (instance == null) {
            instance = new DiscountStats();
        }
        return instance;
    }

    /**
     * Counts a start of the app from its splash screen, and a new launch day when the last start
     * was on another (local) day.
     */
    public void bindActivity(Activity activity) {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        long today = (System.currentTimeMillis() + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())) / DAY_MS;
        prefs.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT) + 1);
        if (prefs.getLongOrDefault(KEY_LAST_DAY, -1) != today) {
            prefs.putLong(KEY_LAST_DAY, today);
            prefs.putInt(KEY_DAY_COUNT, prefs.getInt(KEY_DAY_COUNT) + 1);
        }
    }

    public int getLaunchCount() {
        return PreferenceHelper.getInstance().getInt(KEY_LAUNCH_COUNT);
    }

    /**
     * The number of different days on which the app was started.
     */
    public int getCurrentDayCount() {
        return PreferenceHelper.getInstance().getInt(KEY_DAY_COUNT);
    }

    public void setSplashStarted(boolean splashStarted) {
    }

    public void setAwaitingConsent(boolean awaitingConsent) {
    }

    public void setEnabled(boolean enabled) {
    }
}
