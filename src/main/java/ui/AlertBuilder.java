/*
 * Collects a dialog's title, message, buttons, list items and listeners in an AlertParams, and
 * create turns them into an AppDialog. Setting a button listener also supplies a default label
 * when none is set, and only buttons that have a label are added. Items become a ListView whose
 * clicks call itemsListener with the position and then dismiss the dialog.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builds an {@link AppDialog} from its {@link AlertParams}.
 */
public final class AlertBuilder {
    public final AlertParams params;

    /**
     * The params keep the context from which default button labels are loaded.
     */
    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        if (params.positiveText == null) {
            // The default label is the platform's OK text.
            params.positiveText = params.context.getText(android.R.string.ok);
        }
        params.positiveListener = listener;
        return this;
    }

    public AlertBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        if (params.negativeText == null) {
            // Falls back to the same platform OK text as the positive button.
            params.negativeText = params.context.getText(android.R.string.ok);
        }
        params.negativeListener = listener;
        return this;
    }

    public AppDialog create() {
        AppDialog dialog = new AppDialog(params.context);
        // The title is set even when it is null; the message is set only when present.
        dialog.setTitle(params.title);
        if (params.message != null) {
            dialog.setMessage(params.message);
        }
        if (params.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        }
        if (params.items != null) {
            ListView list = new ListView(params.context);
            list.setAdapter(new ArrayAdapter<>(params.context, android.R.layout.simple_list_item_1, params.items));
            // The lambda captures this dialog, and every item click closes it even when no
            // itemsListener is set.
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (params.itemsListener != null) {
                    params.itemsListener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            dialog.setView(list);
        }
        // A null cancelListener is passed on unchanged.
        dialog.setOnCancelListener(params.cancelListener);
        return dialog;
    }
}
