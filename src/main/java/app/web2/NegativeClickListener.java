/*
 * Dialog button listener that only dismisses the dialog; mode and handler are kept but not read,
 * so no geolocation callback is invoked from here.
 */
package app.web2;

import android.content.DialogInterface;

/**
 * Closes the geolocation prompt without allowing it.
 */
public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WebChromeHandler handler;

    public NegativeClickListener(int mode, WebChromeHandler handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
