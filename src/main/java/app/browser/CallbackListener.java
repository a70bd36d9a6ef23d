/*
 * Confirm button of the notice dialog: loads the stored link in the browser activity and skips the
 * load when the link is the empty string.
 */
package app.browser;

import android.content.DialogInterface;

import app.browser2.BrowserActivity;

/**
 * The notice's confirm button: opens the notice's link, if it has one.
 */
public final class CallbackListener implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    public final String url;

    public CallbackListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The constant-first equals never throws here, and a null url passes the check on to
        // loadUrl.
        if (!"".equals(this.url)) {
            this.activity.loadUrl(this.url);
        }
    }
}
