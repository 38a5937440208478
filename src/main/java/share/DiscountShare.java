package share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lordavia.camerarange.R;

import java.lang.ref.WeakReference;

import market.MarketLauncher;
import preference.PreferenceHelper;

/**
 * Rating and sharing of the app: the store page (to rate or to update), the rating prompt, and the
 * share sheet.
 */
public class DiscountShare {
    private static final String KEY_RATED = "rated";

    /**
     * Whether the user has already gone to the store to rate the app.
     */
    public static boolean hasRated(Activity activity) {
        return activity != null && PreferenceHelper.getInstance().getBoolean(KEY_RATED, false);
    }

    public static void rate(Activity activity) {
        if (activity == null) {
            return;
        }
        PreferenceHelper.getInstance().putBoolean(KEY_RATED, true);
        openAppStore(activity);
    }

    /**
     * "Give your opinion" from the settings: rate the app in the store.
     */
    public static void giveOpinion(Activity activity) {
        rate(activity);
    }

    public static void show(Activity activity) {
        giveOpinion(activity);
    }

    /**
     * Opens this app's page in the channel's store.
     */
    public static void openAppStore(Activity activity) {
        MarketLauncher.getInstance().openStore(activity, activity.getPackageName());
    }

    /**
     * Asks the user to rate the app, unless they already did or the screen is gone.
     */
    public static void showDiscount(WeakReference<Activity> activityRef) {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || hasRated(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> rate(activity))
                .setNegativeButton(R.string.later_again, null)
                .show();
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                        activity.getString(R.string.app_name), activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }
}
