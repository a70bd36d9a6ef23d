/*
 * Holds a reference to one activity and adds no behaviour of its own.
 */
package compat;

import android.app.Activity;

/** Helper object an activity keeps for itself. */
public final class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
