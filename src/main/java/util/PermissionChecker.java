package util;

import android.content.Context;

import permission.PermissionHelper;

/**
 * Whether a runtime permission is granted (the permission flow of AdBaseActivity), under the name
 * it imports; permission.PermissionHelper checks it.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionHelper.hasPermission(context, permission);
    }
}
