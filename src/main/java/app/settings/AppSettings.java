/*
 * Keeps the build number and a flag as mutable statics, and wraps the follow-ups to saving a file:
 * a TaskRunner posted to the main thread, and a media-scanner request.
 */
package app.settings;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

import app.browser2.StartupApplication;
import app.tasks.TaskRunner;

/**
 * Build values and what follows a saved file.
 */
public final class AppSettings {
    public static int buildNumber = 1;
    public static int flag = 0;

    // Shows the file-saved dialog on the UI thread.
    public static void onFileSaved(Context context, File file) {
        // Relies on StartupApplication.onCreate having set mainHandler; 12 selects the
        // TaskRunner's work.
        StartupApplication.mainHandler.post(new TaskRunner(file, 12, context));
    }

    // Lets the media store know of a new file.
    public static void scanFile(Context context, File file) {
        // Null MIME types and a null callback let the scanner infer the type and report nothing
        // back.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
