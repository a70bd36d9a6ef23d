/*
 * Dialog button listener that grants the stored origin's X5 geolocation request when the user
 * allows it.
 */
package app.web2;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/**
 * Allows the page's origin to use the location, from the geolocation prompt.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final WebChromeHandler handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public DialogCancelListener(WebChromeHandler handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The two true arguments allow the location and ask the callback to retain the choice for
        // this origin, so later requests from it need no prompt.
        this.callback.invoke(this.origin, true, true);
    }
}
