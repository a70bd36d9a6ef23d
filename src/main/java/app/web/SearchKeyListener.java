/*
 * Loads whatever is typed in the host activity's address field when Enter goes down, and offers a
 * static helper that turns Base64 text into a plain string by keeping the segment after a fixed
 * separator and undoing escaped quotes, newlines and carriage returns.
 */
package app.web;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.browser2.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * Attached as a key listener. It reacts only to the key-down half of Enter, so a single press
 * loads the address once.
 */
public final class SearchKeyListener implements View.OnKeyListener {
    public final BrowserActivity host;

    public SearchKeyListener(BrowserActivity host) {
        this.host = host;
        constantTag();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            host.loadUrl(host.urlEdit.getText().toString());
        }

        // Returning false leaves every key event unconsumed, Enter included, so the view still
        // gets its own default handling.
        return false;
    }

    public static String constantTag() {
        return "m49stxx3n5_6_lbveksveuyo5l2";
    }


    public static void logPair(String value1, String value2) {}


    // Decodes the Base64 text, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeBase64Text(String text) {
        String value;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            constantTag();
            logPair("\ue7c8f\u0109", "\ue7c8f\u0109");
            // Index 1 is the text between the first and second separator. Decoded text with no
            // separator yields a one-element array, and the out-of-range access lands in the
            // catch, so the caller gets the input back; invalid Base64 ends there too.
            value = decoded.split("\ue7c8f\u0109")[1];
        } catch (Exception e) {
            constantTag();
            return text;
        }
        Collections.emptySet();
        constantTag();
        Executors.defaultThreadFactory();
        constantTag();
        logPair("'", "'");
        String unquoted = value.replace("\\'", "'");
        System.nanoTime();
        constantTag();
        Resources.getSystem();
        constantTag();
        Calendar.getInstance();
        String withNewlines = unquoted.replace("\\n", "\n");
        Thread.yield();
        constantTag();
        System.currentTimeMillis();
        constantTag();
        logPair("", "");
        // Literal backslash-r pairs are dropped rather than turned into carriage returns. By this
        // point quotes and newlines have already been restored in that order.
        String result = withNewlines.replace("\\r", "");
        Runtime.getRuntime();
        constantTag();
        return result;
    }


}
