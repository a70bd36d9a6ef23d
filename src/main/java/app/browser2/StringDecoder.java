/*
 * Both methods return their argument unchanged, so callers get back exactly the string they pass
 * in.
 */
package app.browser2;

/**
 * Hidden-string helper: the strings stay hidden, so each value is returned as it is given.
 */
public class StringDecoder {

    public static String decode(String value) {
        return value;
    }

    public static String decodeBase64Value(String value) {
        return value;
    }
}
