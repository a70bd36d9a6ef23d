/*
 * Process-wide table of start-page choices; Hashtable synchronizes each call and rejects null keys
 * and values.
 */
package app.browser;

import java.util.Hashtable;

/**
 * Values the user chose on the start page (the privacy choice), kept for the running app.
 */
public final class ConfigMap {
    public static final Hashtable values = new Hashtable();
}
