/*
 * Long-press menu for the system web view: dismisses the dialog, then passes the clicked row and
 * the hit-test extra to ImageMenuListener.apply, so save, open and copy behave exactly as in the
 * X5 menu.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.WebView;

import app.browser2.BrowserActivity;

/**
 * The system web view's long-press menu, as {@link ImageMenuListener}'s.
 */
public final class LinkMenuListener implements DialogInterface.OnClickListener {
    public final LinkLongPressHandler handler;
    public final WebView.HitTestResult result;

    public LinkMenuListener(LinkLongPressHandler handler, WebView.HitTestResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ImageMenuListener.apply((BrowserActivity) this.handler.activity, which, this.result.getExtra());
    }
}
