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

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        AlertParams p = this.params;
        if (p.positiveText == null) {
            p.positiveText = p.context.getText(android.R.string.ok);
        }
        p.positiveListener = listener;
        return this;
    }

    public AlertBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        AlertParams p = this.params;
        if (p.negativeText == null) {
            p.negativeText = p.context.getText(android.R.string.ok);
        }
        p.negativeListener = listener;
        return this;
    }

    public AppDialog create() {
        AlertParams p = this.params;
        AppDialog dialog = new AppDialog(p.context);
        dialog.setTitle(p.title);
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        if (p.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        }
        if (p.items != null) {
            ListView list = new ListView(p.context);
            list.setAdapter(new ArrayAdapter<>(p.context, android.R.layout.simple_list_item_1, p.items));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (p.itemsListener != null) {
                    p.itemsListener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            dialog.setView(list);
        }
        dialog.setOnCancelListener(p.cancelListener);
        return dialog;
    }
}
