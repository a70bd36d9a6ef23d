/*
 * JavaScript interface exposed to X5 pages, plus a static Base64 text decoder. decodeText decodes
 * its input, splits it at a fixed separator and unescapes the second part. getSource compares a
 * string supplied by the page with two decoded values to set StartupApplication.enabled. down
 * passes a data URL and file name to a FileDownloadTask that runs on the activity's UI thread.
 * marker returns a constant and ignore does nothing, so their calls do not change any result.
 */
package app.web2;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser2.BrowserActivity;
import app.browser2.StartupApplication;

import java.util.Calendar;
import java.util.Collections;

public final class X5JsBridge {
    public final WebViewController owner;

    public X5JsBridge(WebViewController owner) {
        this.owner = owner;
        marker();
    }

    // Decodes the Base64 input and returns its second separator-delimited part, unescaped; the input itself on failure.
    public static String decodeText(String input) {
        String result;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below.
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Thread.yield();
            // Uses the platform default charset for the decoded bytes.
            String decoded = new String(bytes);
            marker();
            Collections.emptyList();
            // Needs at least two parts: with no separator, parts[1] throws
            // ArrayIndexOutOfBoundsException and the catch returns the input unchanged.
            String[] parts = decoded.split("\u01d8\u01d8\u010f");
            ViewConfiguration.getPressedStateDuration();
            result = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        marker();
        Runtime.getRuntime();
        marker();
        ignore("'", "'");
        // Escaped quotes are unescaped first, then literal backslash-n becomes a newline and
        // literal backslash-r is removed; for example a\'b\nc\r becomes a'b, a newline, and c.
        String unescaped = result.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        ignore("\\n", "\\n");
        marker();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        marker();
        ignore("", "");
        String cleaned = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return cleaned;
    }

    public static void ignore(String first, String second) {}

    public static String marker() {
        return "aowp1jmb9t1jnorez7aodbvihxqp4n3oi1s7w430scvvmjnf";
    }

    @JavascriptInterface
    public void openImage(String url) {
        marker();
    }

    @JavascriptInterface
    public void getSource(String source) {
        marker();
        ViewConfiguration.getPressedStateDuration();
        // Sets the flag to true when source equals the first decoded value and to false when it
        // equals the second; any other source leaves the flag unchanged.
        String expected = decodeText("x5xmxI/HmMeYxI90cnVlx5jHmMSPw7nHmsSR");
        if (!expected.equals(source)) {
            marker();
            Calendar.getInstance();
            if (decodeText("YcO5xJHHmMeYxI9mYWxzZceYx5jEj2VkxJM=").equals(source)) {
                // In this branch source differs from expected, so this assignment always stores
                // false.
                StartupApplication.enabled = expected.equals(source);
            }
        } else {
            StartupApplication.enabled = expected.equals(source);
        }

        marker();
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        // The bridge is called off the UI thread, so the task is posted to the UI thread;
        // owner.context must be a BrowserActivity or the cast throws.
        Context context = owner.context;
        ((BrowserActivity) context).runOnUiThread(new FileDownloadTask(context, fileName, dataUrl, 1));
        marker();
    }

}
