/*
 * Holder for a dialog's texts and two button listeners that builds and shows an AlertDialog from
 * them. Callers set the fields directly before calling show; the dialog is not cancelable, so the
 * back key and outside touches cannot close it and one of the buttons must be used.
 */
package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with an OK and a cancel button that must be answered.
 */
public final class MessageDialog {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public MessageDialog(Context context) {
        this.context = context;
    }

    /**
     * Reads the fields at call time, so changing them later affects only dialogs shown afterwards.
     */
    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(this.context)
                .setTitle(this.title)
                .setMessage(this.message)
                .setPositiveButton(this.positiveText, this.positiveListener)
                .setNegativeButton(this.negativeText, this.negativeListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
