/*
 * Handles long presses on a Tencent X5 WebView. When storage permission is granted and the pressed
 * element is an image or an image inside a link, it shows a cancelable single-choice dialog of
 * four actions. The chosen item goes to ImageMenuListener together with the hit-test result. The
 * class also carries its own copy of decodeText and a fixed string returned by getKey.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.browser2.BrowserActivity;
import app.config.AppConfig;
import app.main.R;
import app.webview.PagedWebView;

import java.util.Calendar;
import java.util.concurrent.Executors;

public final class ImageLongPressHandler implements View.OnLongClickListener {

    public final Activity activity;
    public final WebView webView;

    public ImageLongPressHandler(BrowserActivity activity, PagedWebView webView) {

        this.activity = activity;
        this.webView = webView;

        getKey();
    }

    /**
     * Returns a constant; the constructor and decodeText call it and ignore the result.
     */
    public static String getKey() {
        return "lf1zkz7q892qiz2i13l_52ihin_eeusjspkcj";
    }

    public static void noop(String first, String second) {}

    // Decodes the Base64 input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeText(String encodedText) {
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decodedText = new String(decodedBytes);
            getKey();
            Executors.defaultThreadFactory();
            // The separator is a fixed three-character sequence. Input without it splits into a
            // one-element array, so index 1 throws and the catch returns the original text.
            String decoded = decodedText.split("\u00fab\u0105")[1];

            Thread.yield();
            getKey();
            SystemClock.elapsedRealtime();
            getKey();
            String result = decoded.replace("\\'", "'");
            Calendar.getInstance();
            getKey();
            noop("\\n", "\\n");
            getKey();
            // Replaces the two characters backslash-n with a real newline. The next step drops
            // backslash-r entirely, so an escaped \r\n becomes one newline.
            result = result.replace("\\n", "\n");
            Thread.yield();
            getKey();
            System.currentTimeMillis();
            getKey();
            noop("", "");
            result = result.replace("\\r", "");
            Looper.getMainLooper();
            getKey();

            return result;
        } catch (Exception e) {
            getKey();
        }
        return encodedText;
    }

    @Override
    public final boolean onLongClick(View v) {

        // Returning false, for missing permission or a non-image target, lets the view run its
        // default long-press handling.
        if (!( (BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }

        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE &&
            result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }

        // Returns true even when the menu is disabled, which consumes the press so neither the
        // menu nor the default action appears.
        if (!AppConfig.menuEnabled) return true;

        AppConfig.prepareMenu(activity);

        // Position 0 is checked when the dialog opens, and the listener is told which position was
        // tapped. Reordering this array therefore changes what each position means.
        final String[] funcList = {activity.getString(R.string.b4),
            activity.getString(R.string.b8),
            activity.getString(R.string.b7),
            activity.getString(R.string.ai)};

        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(funcList, 0,
            new ImageMenuListener(this, result)).create();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.b6));
        dialog.show();

        return true;
    }
}
