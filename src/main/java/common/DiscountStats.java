package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;

/**
 * Launch statistics the discount offers go by: how many times the app was started and on how many
 * different days, plus the state of the current start (splash shown, consent pending, discounts
 * enabled for this run).
 */
public class DiscountStats {
    private static final String PREFS = "discount_stats";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_DAY_COUNT = "launch_day_count";
    private static final String KEY_LAST_DAY = "last_launch_day";
    private static final long DAY_MS = 24 * 3600 * 1000L;

    private static DiscountStats instance;

    private boolean splashStarted;
    private boolean awaitingConsent;
    private boolean enabled = true;

    public static synchronized DiscountStats getInstance() {
        if (instance == null) {
            instance = new DiscountStats();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Counts a start of the app from its splash screen, and a new launch day when the last start
     * was on another (local) day.
     */
    public void bindActivity(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        long today = (System.currentTimeMillis() + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())) / DAY_MS;
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        if (prefs.getLong(KEY_LAST_DAY, -1) != today) {
            editor.putLong(KEY_LAST_DAY, today).putInt(KEY_DAY_COUNT, prefs.getInt(KEY_DAY_COUNT, 0) + 1);
        }
        editor.apply();
    }

    public int getLaunchCount() {
        return prefs(MyApp.getContext()).getInt(KEY_LAUNCH_COUNT, 0);
    }

    /**
     * The number of different days on which the app was started.
     */
    public int getCurrentDayCount() {
        return prefs(MyApp.getContext()).getInt(KEY_DAY_COUNT, 0);
    }

    public void setSplashStarted(boolean splashStarted) {
        this.splashStarted = splashStarted;
    }

    public void setAwaitingConsent(boolean awaitingConsent) {
        this.awaitingConsent = awaitingConsent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
