/*
 * Dialog button listener that only dismisses the dialog; task and mode are kept but not read, so
 * both buttons behave the same.
 */
package listeners;

import android.content.DialogInterface;

/**
 * A button of the file-saved dialog (1 positive, 0 negative): closes it.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object task;
    public final int mode;

    public DialogButtonListener(Object task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
