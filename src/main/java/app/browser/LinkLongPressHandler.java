/*
 * Follows the same flow as ImageLongPressHandler but for the platform android.webkit.WebView.
 * After a storage-permission check, it accepts only image or image-anchor hit-test targets. It
 * then shows the same four-item dialog, with LinkMenuListener as the choice handler. It keeps its
 * own decodeText copy with a different separator and its own getKey constant.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.browser2.BrowserActivity;
import app.config.AppConfig;
import app.main.R;
import app.webview.TouchWebView;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class LinkLongPressHandler implements View.OnLongClickListener {

    public final Activity activity;
    public final WebView webView;

    public LinkLongPressHandler(BrowserActivity activity, TouchWebView webView) {

        this.activity = activity;
        this.webView = webView;

        getKey();
    }

    public static void noop(String first, String second) {}

    // Decodes the Base64 input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeText(String encodedText) {
        String responseText;
        try {
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decodedText = new String(decodedBytes);
            getKey();
            Executors.defaultThreadFactory();
            // Index 1 is the text between the first and second separator, and any later pieces are
            // dropped.
            String[] parts = decodedText.split("\ue7c8e\u0107");
            TimeUnit.values();
            responseText = parts[1];
        } catch (Exception e) {
            getKey();
            return encodedText;
        }

        System.currentTimeMillis();
        getKey();
        Thread.currentThread();
        getKey();
        Resources.getSystem();
        responseText = responseText.replace("\\'", "'");

        Thread.currentThread();
        getKey();
        noop("\\n", "\\n");
        getKey();
        noop("\n", "\n");
        responseText = responseText.replace("\\n", "\n");

        Looper.getMainLooper();
        getKey();
        Collections.emptyList();
        getKey();
        Collections.emptyList();
        responseText = responseText.replace("\\r", "");

        Resources.getSystem();
        getKey();
        return responseText;
    }

    /**
     * Returns a constant that the constructor and decodeText call and ignore.
     */
    public static String getKey() {
        return "mcnr0i2vj2xszuawjzizkvdq6q2";
    }

    @Override
    public final boolean onLongClick(View v) {

        // The permission check runs before the hit test, so without permission the press is never
        // inspected and the default handling proceeds.
        if (!( (BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }

        // These HitTestResult constants come from android.webkit, not from the X5 class used by
        // ImageLongPressHandler, although the checks read the same.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE &&
            result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }

        // Returns true while the menu is disabled, swallowing the press without showing anything.
        if (!AppConfig.menuEnabled) return true;

        AppConfig.prepareMenu(activity);

        final String[] funcList = {activity.getString(R.string.b4),
            activity.getString(R.string.b8),
            activity.getString(R.string.b7),
            activity.getString(R.string.ai)};

        // The listener receives this handler and the hit-test result, so it can act on the pressed
        // element after the dialog closes.
        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(funcList, 0,
            new LinkMenuListener(this, result)).create();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.b6));
        dialog.show();

        return true;
    }
}
