/*
 * Subclasses BaseCompatView and passes both constructor arguments to it. It adds a static decoder
 * that Base64-decodes a string, keeps the text after its own fixed separator and unescapes \', \n
 * and \r sequences. If decoding or splitting fails, it returns the input as given.
 */
package app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import tasks.BaseCompatView;

import java.util.Collections;
import java.util.concurrent.Executors;

public class CompatView
        extends BaseCompatView {

    public CompatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getBaseTag();
    }

    public static void noOpPair(String first, String second) { }

    // Base64-decodes the value, keeps the part after the separator and unescapes
    // quotes, newlines and carriage returns; returns the value unchanged on failure.
    public static String decodeBasePayload(String value) {
        String result;
        try {
            Executors.defaultThreadFactory();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            result = new String(decoded);
            getBaseTag(); noOpPair("\ue7c8c\u0113", "\ue7c8c\u0113");

            // The separator is used as a regex but contains no special characters; a decoded
            // string lacking it gives a one-element array, so parts[1] throws and the catch
            // returns the input.
            String[] parts = result.split("\ue7c8c\u0113");
            Collections.emptyList();
            result = parts[1];
        } catch (Exception exception) {
            getBaseTag();
            return value;
        }

        System.nanoTime();
        getBaseTag(); noOpPair("\\'", "\\'");
        getBaseTag(); noOpPair("'", "'");
        // The order matters: quotes first, then \n to newline, then \r removed, so "a\r\nb" ends
        // as "a", newline, "b".
        result = result.replace("\\'", "'");
        getBaseTag(); noOpPair("\\n", "\\n");
        getBaseTag(); noOpPair("\n", "\n");
        result = result.replace("\\n", "\n");
        getBaseTag(); ViewConfiguration.getLongPressTimeout();
        getBaseTag(); noOpPair("", "");
        result = result.replace("\\r", "");
        getBaseTag();

        return result;
    }

    public static String getBaseTag() {
        return "i4s5y4v8nxkps05sxg1tvbk55x03fpq216k5gb1ria9lvad3p";
    }
}
