/*
 * Shows the given text as a toast for Toast.LENGTH_LONG on the context passed in.
 */
package ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message.
 */
public final class ToastHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
