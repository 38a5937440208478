package permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The start screen asks for missing permissions at most once a calendar day, as the other
 * permission prompts of the app do.
 */
public final class PermissionPrompt {
    private static final String KEY_LAST_REQUEST = "last_request_start_permissions";

    private PermissionPrompt() {
    }

    /**
     * True the first time on a day, and records that day.
     */
    public static boolean shouldRequest(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("app_options", Context.MODE_PRIVATE);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = dayFormat.format(new Date());
        if (today.equals(dayFormat.format(new Date(preferences.getLong(KEY_LAST_REQUEST, 0))))) {
            return false;
        }
        preferences.edit().putLong(KEY_LAST_REQUEST, System.currentTimeMillis()).apply();
        return true;
    }
}
