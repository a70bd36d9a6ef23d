/*
 * decode returns the given string unchanged, null included.
 */
package app.core.ui;

/** Hidden-string helper: returns its argument unchanged. */
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
