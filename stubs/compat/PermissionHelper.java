// Stand-in for the support library's permission check.
package compat;

import android.app.Activity;

public final class PermissionHelper {
    /** 0 when the permission is granted, as the framework's check. */
    public static int checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}
