/*
 * Cancel button of the notice dialog: it always dismisses the dialog, and when the notice is not
 * cancelable it then ends the whole process.
 */
package app.browser;

import android.content.DialogInterface;

/**
 * The notice's cancel button: closes the notice, or the app when the notice may not be refused.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public CancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!this.cancelable) {
            System.exit(0);
        }
    }
}
