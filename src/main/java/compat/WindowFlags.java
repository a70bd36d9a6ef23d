/*
 * Sets the short-edges cutout mode on window layout params; this field exists only from Android
 * API level 28.
 */
package compat;

import android.view.WindowManager;

/**
 * Window settings of newer Android versions.
 */
public final class WindowFlags {

    // Lets a full-screen window use the display cutout area.
    public static void applyCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
