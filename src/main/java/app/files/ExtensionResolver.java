/*
 * Guesses a file's extension by sniffing its leading bytes with URLConnection and mapping the
 * resulting MIME type through Android's MimeTypeMap.
 */
package app.files;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Tells a saved file's extension from its first bytes.
 */
public final class ExtensionResolver {
    public final Context context;

    public ExtensionResolver(Context context) {
        this.context = context;
    }

    // The extension of the file's content type, or "bin" when it is not known.
    public static String resolveExtension(File file) {
        String extension = null;
        // guessContentTypeFromStream needs mark/reset support and returns null without it, so the
        // buffered stream is required; try-with-resources closes the file.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String type = URLConnection.guessContentTypeFromStream(in);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        } catch (Exception e) {
        }
        // Unreadable files, unrecognised content and types with no known extension all end as bin.
        return extension == null ? "bin" : extension;
    }
}
