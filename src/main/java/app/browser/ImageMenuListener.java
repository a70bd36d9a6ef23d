/*
 * Handles the image long-press menu of the X5 web view. A click dismisses the menu and then hands
 * the row index and the hit-test extra, the pressed item's URL, to the static apply.
 * LinkMenuListener calls the same apply, so both web view kinds share one set of actions.
 */
package app.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.browser2.BrowserActivity;
import async.ShowRunnable;

/**
 * The X5 web view's long-press menu on an image: 0 save, 1 open, 2 copy its link, 3 cancel.
 */
public final class ImageMenuListener implements DialogInterface.OnClickListener {
    public final ImageLongPressHandler handler;
    public final WebView.HitTestResult result;

    public ImageMenuListener(ImageLongPressHandler handler, WebView.HitTestResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The handler's activity must be a BrowserActivity, or the cast throws ClassCastException.
        apply((BrowserActivity) this.handler.activity, which, this.result.getExtra());
    }

    public static void apply(BrowserActivity activity, int which, String url) {
        // Row 3 and every other index match no branch, so the dismiss is all that happens.
        if (which == 0) {
            // The ShowRunnable runs at once on the calling thread, not on a handler or executor.
            new ShowRunnable(activity, activity, url, 3).run();
        } else if (which == 1) {
            activity.loadUrl(url);
        } else if (which == 2) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        }
    }
}
