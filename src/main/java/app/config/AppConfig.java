/*
 * Holds the app's shipped settings as mutable static fields read by the screens, plus helpers the
 * screens share. An activation check derives a device code from the Android id and the package
 * name and queries a server on a worker thread. It stores the returned expiry or locks the app
 * behind a retry dialog. The version sent is whatever AppSettings.buildNumber holds at call time,
 * which stays 1 until loadVersionInfo has run.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import activation.ActivationClickListener;
import app.browser2.BrowserActivity;
import app.browser2.TextDecoder;
import app.main.R;
import app.settings.AppSettings;

/**
 * The app's settings (as shipped) and the small services its screens share.
 */
public final class AppConfig {
    public static String homeUrl = "https://example.com/";
    public static String userAgent = "";
    public static String statusBarColor = "";
    public static String barColor = "";
    // "" leaves the orientation free
    public static String orientation = "";
    public static String internalUrlPatterns = "";
    public static String customScript = "";
    public static boolean fullscreen = false;
    public static boolean showToolbar = true;
    public static boolean showNavigationBar = true;
    public static boolean allowScreenshot = true;
    public static boolean allowDownload = true;
    public static boolean cacheEnabled = true;
    public static boolean injectionDisabled = false;
    public static boolean extraScriptEnabled = false;
    public static boolean customViewDisabled = false;
    public static boolean popupEnabled = false;
    public static boolean menuEnabled = true;
    public static boolean backNavigation = true;
    public static boolean confirmExitDialog = true;
    // the X5 web view; false uses the system web view
    public static boolean x5Enabled = true;
    public static boolean clearClipboard = false;

    public static boolean requestPermissions = false;
    // location,camera,audio,storage
    public static String permissionFlags = "false,false,false,false";
    public static String umengAppKey = "";

    public static boolean startPageEnabled = false;
    public static boolean privacyEnabled = false;
    public static boolean showCountdown = true;
    public static String privacyUrl = "";

    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;

    public static boolean pingEnabled = false;
    public static String pingUrl = "";
    public static boolean pingShowResponse = false;

    public static boolean activationEnabled = true;
    /**
     * verifyActivation appends the code, device and version query parameters to this URL.
     */
    public static String activationUrl = "http://localhost:8765/activate";
    public static String activationCode = "";

    public static SharedPreferences preferences;

    /**
     * Scales by powers of 1024 and prints two decimals; sizes under 1024, negatives included,
     * print as whole bytes.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Each bound is exclusive: 1024 gives 1.00KB, 1536 gives 1.50KB and 1048576 gives 1.00MB,
        // with the decimal separator taken from the default locale.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024) + "MB";
        }
        return format.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    // A short hash of the device id and the package: the code the activation server is asked about.
    public static String deviceCode(Context context) {
        // Adding the package name makes the same device give a different code for each app.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
        try {
            // getBytes uses the platform default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            // %02x prints each byte, negative ones included, as two digits, so the 16 digest bytes
            // give 32; only the first 16 digits are kept, in upper case.
            return hex.substring(0, 16).toUpperCase();
        } catch (Exception e) {
            // If MD5 is unavailable, the raw id-and-package string is returned unhashed.
            return id;
        }
    }

    // Asks the activation server about this device on a worker thread; an answer other than
    // 200 with an expiry date, or no answer, locks the app behind a dialog.
    public static void verifyActivation(Activity activity, String url, String code) {
        // Network calls are not allowed on the main thread, so the request runs on a new thread
        // and the outcome returns through runOnUiThread.
        new Thread(() -> {
            String expiry = null;
            try {
                // Only the code is URL-encoded; the device code is hex and the version an int. The
                // separator is & when url already has a query and ? otherwise.
                String query = url + (url.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, "UTF-8")
                        + "&device=" + deviceCode(activity) + "&version=" + AppSettings.buildNumber;
                HttpURLConnection conn = (HttpURLConnection) new URL(query).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Only the first line of a 200 body is read; any other status leaves expiry null.
                if (conn.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    expiry = reader.readLine();
                    reader.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                // A timeout or any other failure counts the same as a refusal.
                expiry = null;
            }
            // Copied into an effectively final local so the UI lambda can capture it.
            String accepted = expiry;
            activity.runOnUiThread(() -> {
                String key = TextDecoder.decode(BrowserActivity.decodeProtectedString(""));
                if (accepted != null && !accepted.trim().isEmpty()) {
                    // A blank or whitespace-only line counts as refused. Otherwise the trimmed
                    // expiry is written with commit, synchronously, to the activity's private
                    // preferences.
                    activity.getPreferences(0).edit().putString(key, accepted.trim()).commit();
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.setMessage(activity.getString(R.string.activation_refused));
                // Not cancelable, so Back cannot close it; the only way on is retry, which calls
                // this method again.
                dialog.setCancelable(false);
                // -2 is the dialog's negative-button slot.
                dialog.setButton(-2, activity.getString(R.string.activation_retry), new ActivationClickListener(activity, url, code));
                dialog.show();
            });
        }).start();
    }

    /**
     * If the package lookup fails, buildNumber keeps its previous value.
     */
    public static void loadVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppSettings.buildNumber = info.versionCode;
        } catch (Exception e) {
        }
    }

    // Closes the popup menu before a long-press menu opens.
    public static void prepareMenu(Activity activity) {
        // Does nothing for other activities or when no popup menu exists.
        if (activity instanceof BrowserActivity && ((BrowserActivity) activity).popupMenu != null) {
            ((BrowserActivity) activity).popupMenu.dismiss();
        }
    }

    // Writes the Base64 payload of a data URL to the file at path.
    public static void saveDataUrl(String base64, String path) throws java.io.IOException {
        // Opening the stream creates or truncates the file. finally closes it even when
        // Base64.decode throws on malformed input, which leaves the file empty.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } finally {
            out.close();
        }
    }
}
