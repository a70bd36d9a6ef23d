/*
 * Exposes methods to the page's JavaScript through @JavascriptInterface, with the shared
 * WebViewConfigurator as host. down schedules a FileDownloadTask with action 0 on the UI thread.
 * getSource compares the string from the page with two decoded values to switch
 * StartupApplication.enabled, and openImage does nothing.
 */
package app.web2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser2.StartupApplication;
import app.browser2.BrowserActivity;

import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final WebViewConfigurator host;

    public JsBridge(final WebViewConfigurator host) {
        this.host = host;
        marker();
    }

    // Base64-decodes the text and keeps the part after the delimiter, resolving escaped quotes and line breaks.
    public static String decodeText(String encoded) {
        try {
            SystemClock.elapsedRealtime();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String raw = new String(decoded);
            String[] parts = raw.split("\u01d4b\u0111");
            TimeUnit.values();
            String cleaned = parts[1];
            cleaned = cleaned.replace("\\'", "'");
            Resources.getSystem();
            cleaned = cleaned.replace("\\n", "\n");
            cleaned = cleaned.replace("\\r", "");
            return cleaned;
        } catch (Exception ex) {
            marker();
            return encoded;
        }
    }

    public static void trace(String marker, String value) {
    }

    public static String marker() {
        return "f_mg95ek8cktr6o73xtbmr1j64rbs0a7gtpfptb15s8q1";
    }

    @JavascriptInterface
    public void down(final String dataUrl, final String fileName) {
        Context ctx = this.host.context;
        ((BrowserActivity) ctx).runOnUiThread(new FileDownloadTask(ctx, fileName, dataUrl, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(final String source) {
        final String expected = decodeText("x5hhxJPHlGLEkXRydWXHlGLEkcO5w7zEkw==");
        // Only an exact match changes the flag: the first value sets it to true, the second sets
        // it to false (because expected does not equal source on that path), and any other string
        // leaves it unchanged.
        if (!expected.equals(source)) {
            marker();
            Looper.getMainLooper();
            String expectedFalse = decodeText("7p+IZsSVx5RixJFmYWxzZceUYsSR7p+IYcSB");
            if (expectedFalse.equals(source)) {
                StartupApplication.enabled = expected.equals(source);
            }
        } else {
            StartupApplication.enabled = expected.equals(source);
        }
        marker();
    }
    
    @JavascriptInterface
    public void openImage(final String imageUrl) {
        marker();
    }
}
