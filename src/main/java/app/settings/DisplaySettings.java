/*
 * Applies colours to a browser activity's status bar and toolbar, and keeps the web views' text
 * zoom percentage, where 100 is normal size.
 */
package app.settings;

import android.app.Activity;
import android.graphics.Color;

import app.browser2.BrowserActivity;

/**
 * Display settings of the web views: text zoom and the status bar colour.
 */
public final class DisplaySettings {
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    // Colours the status bar and the toolbar after a colour sampled from the page.
    public static void applyColor(BrowserActivity activity, int color) {
        // A colour with alpha 0 is skipped, so both bars keep their current colours.
        if (Color.alpha(color) == 0) {
            return;
        }
        setStatusBarColor(activity, color);
        // The activity's layout must contain the toolbar id, or findViewById returns null and this
        // line throws.
        activity.findViewById(app.main.R.id.toolbar).setBackgroundColor(color);
    }
}
