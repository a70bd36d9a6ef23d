/*
 * An AlertDialog whose only addition, close(), just calls dismiss() on itself.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog an {@link AlertBuilder} makes.
 */
public final class AppDialog extends AlertDialog {

    public AppDialog(Context context) {
        super(context);
    }

    public void close() {
        dismiss();
    }
}
