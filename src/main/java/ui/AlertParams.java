/*
 * A plain holder of dialog contents: only the context is fixed at construction, while every text,
 * the item array and each listener is a public field that stays null until a caller assigns it.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What an {@link AlertBuilder} puts into its dialog.
 */
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
