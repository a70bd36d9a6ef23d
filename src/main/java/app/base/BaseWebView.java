/*
 * Extends the com.tencent.smtt.sdk WebView so that each instance, once constructed, is clickable
 * and sends its touches to a UrlTouchListener that holds this view. It also offers a static
 * decoder that other code can call without an instance. The decoder Base64-decodes a string, keeps
 * the text after a fixed separator and then unescapes backslash sequences in a set order.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.tasks.UrlTouchListener;

import java.util.concurrent.Executors;

public class BaseWebView
        extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Click and touch settings go on the view returned by getView(), the object this SDK
        // WebView hands back, rather than on the wrapper itself.
        getView().setClickable(true);

        // setOnTouchListener replaces any listener already on that view, so this UrlTouchListener,
        // built with 3 and this WebView, is the only one it keeps.
        getView().setOnTouchListener(new UrlTouchListener(3, this));

        getViewTag();
    }

    public static void noOpPair(String first, String second) { }

    // Base64-decodes the value, keeps the part after the separator and unescapes
    // quotes, newlines and carriage returns; returns the value unchanged on failure.
    public static String decodeViewPayload(String value) {
        String result;
        try {
            Executors.defaultThreadFactory();
            // With Base64.DEFAULT, line breaks in the input are accepted; a malformed string
            // throws IllegalArgumentException, and the catch turns that into returning the input.
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            VelocityTracker.obtain();

            result = new String(decoded);
            getViewTag(); noOpPair("\u01da\u01d8\u0113", "\u01da\u01d8\u0113");
            // split takes a regular expression, and this separator has no metacharacters, so it
            // matches literally; "head<sep>body" gives ["head","body"] and keeps "body", and
            // anything after a second separator is dropped.
            String[] parts = result.split("\u01da\u01d8\u0113");
            System.currentTimeMillis();
            // Without the separator, parts has one element and parts[1] throws, so the caller gets
            // back the original Base64 text, not the decoded text.
            result = parts[1];
        } catch (Exception exception) {
            getViewTag();
            return value;
        }

        SystemClock.elapsedRealtime();

        getViewTag(); ViewConfiguration.getPressedStateDuration();
        getViewTag(); noOpPair("'", "'");
        result = result.replace("\\'", "'");

        Thread.currentThread();
        getViewTag();
        Parcel.obtain();
        getViewTag(); noOpPair("\n", "\n");
        result = result.replace("\\n", "\n");

        System.nanoTime();
        getViewTag(); noOpPair("\\r", "\\r");
        getViewTag(); noOpPair("", "");
        // Literal backslash-r is deleted, not turned into a carriage return; because backslash-n
        // was replaced first, an escaped \r\n pair ends as a single newline.
        result = result.replace("\\r", "");
        Thread.currentThread();

        getViewTag();

        return result;
    }

    public static String getViewTag() {
        return "geix10jdu4q4kzjpafe52kbomon07bko";
    }
}
