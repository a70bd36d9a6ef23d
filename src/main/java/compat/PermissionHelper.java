/*
 * Static wrappers that forward permission checks and requests to the inherited check and request
 * methods of app.permission.PermissionHelper, under the names that the web views call.
 */
package compat;

import android.app.Activity;
import android.content.Context;

/**
 * The web views' name for {@link app.permission.PermissionHelper}.
 */
public final class PermissionHelper extends app.permission.PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return check(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        request(activity, permissions);
    }
}
