package x3;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int textId, int duration) {
        Toast.makeText(context, textId, duration).show();
    }
}
