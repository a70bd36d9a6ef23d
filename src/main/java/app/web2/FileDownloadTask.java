/*
 * Saves the payload of a data URL as a file when run; JsBridge.down posts it to the UI thread. run
 * checks the given name and makes sure storage permission is held. When no name is given, it
 * builds one from the MIME type, then drops everything up to the first comma and passes the
 * payload and target path to AppConfig.saveDataUrl. A saved path ending in the placeholder
 * extension is renamed to the extension ExtensionResolver detects, and the final path is shown in
 * a toast and passed to AppSettings.scanFile. Most failures end in a toast, but a missing storage
 * permission ends the task silently.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import java.io.File;
import java.util.Random;

import ui.ToastHelper;

import app.permission.PermissionHelper;

import app.files.ExtensionResolver;

import app.settings.AppSettings;

import app.config.AppConfig;

import app.main.R;

public final class FileDownloadTask implements Runnable {
    public final Context context;
    public final String dataUrl;
    public final String fileName;
    public final int action;

    /**
     * The constructor takes the name before the URL, so callers must pass them in that order;
     * JsBridge.down does.
     */
    public FileDownloadTask(Context ctx, String name, String url, int kind) {
        this.context = ctx;
        this.fileName = name;
        this.dataUrl = url;
        this.action = kind;
        empty();
    }

    @Override
    public void run() {
        String characters = StringDecoder.decodeBase64Value(decodeName(""));
        String prefix = StringDecoder.decodeBase64Value(decodeName(""));
        int mode = this.action;
        String folderBase = StringDecoder.decodeBase64Value(decodeName(""));
        String oomMessage = StringDecoder.decodeBase64Value(decodeName(""));
        String folderPath = StringDecoder.decodeBase64Value(decodeName(""));
        String urlContent = this.dataUrl;
        String errorStr = StringDecoder.decodeBase64Value(decodeName(""));
        String requestedPermission = StringDecoder.decodeBase64Value(decodeName(""));
        String displayName = this.fileName;
        String failureMessage = StringDecoder.decodeBase64Value(decodeName(""));
        Context ctx = this.context;
        String checkedPermission = StringDecoder.decodeBase64Value(decodeName(""));
        String extensionPlaceholder = StringDecoder.decodeBase64Value(decodeName(""));

        // An empty name passes this check and later triggers name generation, but any name with a
        // directory part is rejected before anything is written.
        if (!isPlainFileName(displayName)) {
            ToastHelper.show(ctx, errorStr);
            empty();
            return;
        }

        // Both branches run the same steps, and any action other than 0 takes the default branch.
        switch (mode) {
            case 0: {
                try {
                    // On API 22 and above, a missing permission is requested; the storage check
                    // below still decides whether this run continues.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        PermissionHelper.check(ctx, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.request((Activity) ctx,
                                                    new String[]{requestedPermission, checkedPermission});
                    }
                    // The casts assume ctx is a BrowserActivity; any other context throws
                    // ClassCastException, which the outer catch turns into the failure toast.
                    if (!((BrowserActivity) ctx).checkStoragePermission()) {
                        break;
                    }
                    if (displayName.equals("")) {
                        // Example: for "data:image/png;base64,AAAA", part is "data:image/png" and
                        // suffix is "image/png", giving the extension "png". The colon index taken
                        // on the full string also fits part because the colon comes before the
                        // semicolon. A URL without ';' makes substring throw, which ends in the
                        // failure toast.
                        String part = urlContent.substring(0, urlContent.indexOf(";"));
                        String suffix = part.substring(urlContent.indexOf(":") + 1);
                        MimeTypeMap mtm = MimeTypeMap.getSingleton();
                        String ext = mtm.getExtensionFromMimeType(suffix);
                        if (ext == null) {
                            ToastHelper.show(ctx, errorStr);
                            break;
                        }
                        Random rand = new Random();
                        StringBuilder randomStr = new StringBuilder(4);
                        // Picks four characters at indices 0 to 35, so characters must be at least
                        // 36 long or charAt throws and the failure toast is shown.
                        for (int j = 0; j < 4; j++) {
                            randomStr.append(characters.charAt(rand.nextInt(36)));
                        }
                        String core = prefix + randomStr.toString();
                        displayName = core + "." + ext;
                    }
                    if (!displayName.contains(".")) {
                        ToastHelper.show(ctx, errorStr);
                        break;
                    }
                    // Keeps only the text after the first comma, so "data:text/plain;base64,SGk="
                    // becomes "SGk="; without a comma the whole string is passed on.
                    if (urlContent.contains(",")) {
                        try {
                            int start = urlContent.indexOf(",");
                            urlContent = urlContent.substring(start + 1);
                        } catch (OutOfMemoryError oom) {
                            ToastHelper.show(ctx, oomMessage);
                            break;
                        }
                    }
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The file path joins folderBase and the name directly, with no separator
                    // added.
                    String fileFull = folderBase + displayName;
                    AppConfig.saveDataUrl(urlContent, fileFull);
                    // When the name ends with the placeholder, the saved file is inspected and
                    // renamed, and fileFull is updated so the toast and the media scan use the new
                    // path.
                    if (fileFull.endsWith(extensionPlaceholder)) {
                        new ExtensionResolver(ctx);
                        String realExt = ExtensionResolver.resolveExtension(new File(fileFull));
                        String newPath = fileFull.replace(extensionPlaceholder, "." + realExt);
                        new File(fileFull).renameTo(new File(newPath));
                        fileFull = newPath;
                    }
                    ToastHelper.show(ctx, String.format(ctx.getString(R.string.file_saved),
                                                        fileFull));
                    AppSettings.scanFile(ctx, new File(fileFull));
                } catch (Exception e) {
                    ToastHelper.show(ctx, failureMessage);
                }
                break;
            }
            default: {
                try {
                    // Same steps as case 0; see the comments there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        PermissionHelper.check(ctx, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.request((Activity) ctx,
                                                    new String[]{requestedPermission, checkedPermission});
                    }
                    if (!((BrowserActivity) ctx).checkStoragePermission()) {
                        break;
                    }
                    if (displayName.equals("")) {
                        String part = urlContent.substring(0, urlContent.indexOf(";"));
                        String suffix = part.substring(urlContent.indexOf(":") + 1);
                        MimeTypeMap mtm = MimeTypeMap.getSingleton();
                        String ext = mtm.getExtensionFromMimeType(suffix);
                        if (ext == null) {
                            ToastHelper.show(ctx, errorStr);
                            break;
                        }
                        Random rand = new Random();
                        StringBuilder randomStr = new StringBuilder(4);
                        for (int j = 0; j < 4; j++) {
                            randomStr.append(characters.charAt(rand.nextInt(36)));
                        }
                        String core = prefix + randomStr.toString();
                        displayName = core + "." + ext;
                    }
                    if (!displayName.contains(".")) {
                        ToastHelper.show(ctx, errorStr);
                        break;
                    }
                    if (urlContent.contains(",")) {
                        try {
                            int start = urlContent.indexOf(",");
                            urlContent = urlContent.substring(start + 1);
                        } catch (OutOfMemoryError oom) {
                            ToastHelper.show(ctx, oomMessage);
                            break;
                        }
                    }
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String fileFull = folderBase + displayName;
                    AppConfig.saveDataUrl(urlContent, fileFull);
                    if (fileFull.endsWith(extensionPlaceholder)) {
                        new ExtensionResolver(ctx);
                        String realExt = ExtensionResolver.resolveExtension(new File(fileFull));
                        String newPath = fileFull.replace(extensionPlaceholder, "." + realExt);
                        new File(fileFull).renameTo(new File(newPath));
                        fileFull = newPath;
                    }
                    ToastHelper.show(ctx, String.format(ctx.getString(R.string.file_saved),
                                                        fileFull));
                    AppSettings.scanFile(ctx, new File(fileFull));
                } catch (Exception e) {
                    ToastHelper.show(ctx, failureMessage);
                }
                break;
            }
        }

        empty();
    }

    // Base64-decodes the text and keeps the part after the delimiter, resolving escapes.
    public static String decodeName(String encoded) {
        try {
            Looper.getMainLooper();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String raw = new String(decoded);
            empty();
            Looper.getMainLooper();
            String[] parts = raw.split("");
            Resources.getSystem();
            String cleaned = parts[1];
            empty();
            cleaned = cleaned.replace("\\'", "'");
            Thread.yield();
            empty();
            ViewConfiguration.getPressedStateDuration();
            cleaned = cleaned.replace("", "\n");
            SystemClock.elapsedRealtime();
            empty();
            Resources.getSystem();
            cleaned = cleaned.replace("", "");
            Thread.yield();
            empty();
            return cleaned;
        } catch (Exception ex) {
            empty();
            return encoded;
        }
    }

    public static void trace(String marker, String value) {
    }

    /**
     * Accepts a name only if File.getName returns it unchanged, so "a/b.png" (whose last segment
     * is "b.png") is rejected, as are null, "." and "..". An empty string is accepted.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null) {
            return false;
        }
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.equals(new File(name).getName());
    }

    public static String empty() {
        return "";
    }
}
