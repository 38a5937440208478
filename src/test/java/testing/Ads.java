package testing;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's side of the stand-in ad network's full-screen ads (stubs/adnetwork).
 */
public final class Ads {
    private Ads() {
    }

    /**
     * Presses "Close" on the full-screen ad on top, as a user who watched it to the end.
     */
    public static void closeFullScreenAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad == null || !ad.isShowing() || !click(ad.getWindow().getDecorView(), "Close")) {
            throw new AssertionError("no full-screen ad is showing");
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
