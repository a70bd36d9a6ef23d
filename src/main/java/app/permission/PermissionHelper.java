/*
 * Thin wrappers for runtime permissions: one checks a permission for the current process and user,
 * and the other requests a set from an activity. Request results return to the activity's
 * onRequestPermissionsResult with request code 1.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/**
 * Runtime permission checks and requests (request code 1).
 */
public class PermissionHelper {

    public static int check(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
