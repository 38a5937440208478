/*
 * Checks whether a runtime permission is granted by comparing ContextCompat.checkSelfPermission
 * with PERMISSION_GRANTED.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether a runtime permission is granted.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The same check with the arguments in the other order.
     */
    public static boolean isGranted(String permission, Context context) {
        return hasPermission(context, permission);
    }
}
