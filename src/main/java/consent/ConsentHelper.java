package consent;

import android.app.Activity;
import android.content.Context;

import com.lordavia.userdatacollection.core.consent.ConsentSettingStatus;

import callback.ConsentCallback;
import market.MarketLauncher;

/**
 * The personalised-ads setting: whether ads may be personalised. It is asked for only where the
 * law requires it (overseas) and is kept on the device, off until the user turns it on. Every call
 * answers its callback, so a flow waiting on it always goes on.
 */
public class ConsentHelper {
    public static final String PREFS_NAME = "udc_default_prefers";
    public static final String KEY_PERSONALIZED = "udc_personalized_ads";
    private static ConsentHelper instance;

    public static synchronized ConsentHelper getInstance() {
        if (instance == null) {
            instance = new ConsentHelper();
        }
        return instance;
    }

    public static boolean isPersonalized(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PERSONALIZED, false);
    }

    public static void setPersonalized(Context context, boolean personalized) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PERSONALIZED, personalized).apply();
    }

    public void loadStatus(Activity activity, ConsentCallback callback) {
        if (callback == null) return;
        if (activity == null) {
            callback.onFail("no activity");
            return;
        }
        ConsentSettingStatus.Status status = isPersonalized(activity)
                ? ConsentSettingStatus.Status.PERSONALIZED : ConsentSettingStatus.Status.NON_PERSONALIZED;
        callback.onResult(new ConsentSettingStatus(MarketLauncher.getInstance().isOverseas(), status));
    }

    /**
     * Switches the setting away from the status the screen shows, then answers with the new one.
     */
    public void updateStatus(Activity activity, ConsentSettingStatus current, ConsentCallback callback) {
        if (activity != null) {
            setPersonalized(activity, current.getStatus() != ConsentSettingStatus.Status.PERSONALIZED);
        }
        loadStatus(activity, callback);
    }

    /**
     * Run when a screen comes back: the callback, if any, gets the current setting.
     */
    public void check(Activity activity, ConsentCallback callback) {
        loadStatus(activity, callback);
    }
}
