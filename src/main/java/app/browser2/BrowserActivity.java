/*
 * Runs the app's main browser screen, which hosts one of two web views. `currentView` decides
 * which one: if it is a `BaseWebView`, every navigation, upload and teardown call goes to
 * `x5WebView`, otherwise to `systemWebViewWrapper`. `onCreate` reads `AppConfig` to set up the
 * window, startup permissions, notice dialog, ping task, activation check and the optional start
 * page, then wires the toolbar buttons and registers with EventBus. Page loads come from
 * `loadUrl`, which is reached from `loadUrlWithDeviceId`, `handleUrlInput`, new intents and
 * EventBus messages. File-upload callbacks are stored in fields, later completed by
 * `onActivityResult`, `handleFileChooserResult` or `cancelFileChooser`, and then cleared. Back
 * presses walk the page history before `confirmExit` ends the app.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.web.ButtonClickHandler;
import app.web.CancelDialogListener;
import app.web.CountdownTimerHandler;
import app.web.BrowserDialogListener;
import app.web.HideOnClickListener;
import app.web.MessageDialog;
import app.web.SearchKeyListener;

import app.browser.BrowserUtils;
import app.browser.CallbackListener;
import app.browser.CancelListener;
import app.browser.ConfigMap;
import app.browser.EventMessage;
import app.browser.PingTask;

import app.webview.PagedWebView;
import app.webview.TouchWebView;

import app.base.BaseWebView;

import app.tasks.TaskRunner;
import app.tasks.UrlFocusListener;
import app.tasks.UrlTextWatcher;
import app.tasks.UrlTouchListener;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import ui.AlertBuilder;
import ui.AlertParams;
import ui.AppDialog;
import ui.MainHandler;

import app.settings.AppSettings;

import app.permission.PermissionHelper;

import compat.WindowFlags;

import activation.ActivationClickListener;

import app.settings.DisplaySettings;

import async.ShowRunnable;

import app.config.AppConfig;

import app.main.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowserActivity extends Activity {

    /**
     * Time of the last back press that showed the exit toast, shared by all instances. It starts
     * at class-load time, so a back press within 2000 ms of class loading exits at once in
     * `confirmExit`.
     */
    public static long lastBackPressTime = System.currentTimeMillis();
    /**
     * Two fixed strings, filled once by the static initializer and never reassigned afterwards.
     */
    public static final String[] schemes;

    public WebView systemWebView;
    /**
     * Used whenever `currentView` is a `BaseWebView`; `loadUrl`, `updateNavButtons`,
     * `onBackPressed` and `onDestroy` all pick this view or `systemWebViewWrapper` by that same
     * test.
     */
    public PagedWebView x5WebView;
    /**
     * Pending upload callback for the platform web view. It is filled elsewhere and completed and
     * nulled by `onActivityResult`, `handleFileChooserResult` or `cancelFileChooser`.
     */
    public android.webkit.ValueCallback uploadCallbackNative;
    /**
     * Single-value upload callback used on the `BaseWebView` path; it receives one Uri, or null on
     * cancel, and is then cleared.
     */
    public ValueCallback uploadCallback;
    /**
     * Multi-value upload callback used on the `BaseWebView` path. When both callbacks are set,
     * this one takes priority in `onActivityResult`.
     */
    public ValueCallback uploadCallbackArray;
    /**
     * Uri handed to the pending upload callback when request code 11 returns `RESULT_OK`; it must
     * be set before that result arrives.
     */
    public Uri cameraUri;

    public TextView titleView;
    public Button leftButton, middleButton, rightButton;
    public View footerView;
    /**
     * Self-reference set at the start of `onCreate`, used by `confirmExit` and `setFullscreen` to
     * reach the activity's resources and window.
     */
    public BrowserActivity activity;
    public ViewGroup bottomContainer;
    public PopupWindow popupMenu;

    public TouchWebView systemWebViewWrapper;
    public LinearLayout progressContainer;
    public FrameLayout overlayContainer;
    public FrameLayout loadingContainer;
    public TextView titleTextView;
    /**
     * Decides which web view is active. It stays null until a view is assigned, and while it is
     * null `loadUrl` and `onNewIntent` do nothing.
     */
    public ViewGroup currentView;
    public ImageButton backButton, forwardButton, homeButton, menuButton, goButton;
    public ImageView logoView;
    public EditText urlEdit;

    /**
     * Handler shared with the application class; `handleDownloadLink` uses the same
     * `StartupApplication.mainHandler` to get back onto the main thread.
     */
    public final Handler uiHandler = StartupApplication.mainHandler;
    public AppDialog appDialog;
    /**
     * URL taken from the launching intent's data in `onCreate`. When set, it is loaded instead of
     * the device-tagged home URL.
     */
    public URL pageUrl;
    /**
     * Starts empty and is rebuilt by `loadUrlWithDeviceId` into the chosen home URL plus its query
     * suffix.
     */
    public String currentUrl;
    public ProgressBar progressBar;
    /**
     * Result of the latest storage check, written by `checkStoragePermission` and by the result
     * for permission request code 1.
     */
    public boolean storagePermissionGranted;
    /**
     * Created in the constructor with this activity. `onCreate` sends it message 1, and
     * `onDestroy` clears every pending message on it.
     */
    public final MainHandler delayedHandler;

    static {
        blank();
        mark("", "");
        // Builds the two-entry `schemes` array once, when the class is loaded, from fixed strings
        // passed through `decodeProtectedString` and `TextDecoder`.
        String[] values = new String[2];
        values[0] = TextDecoder.decode(decodeProtectedString(""));
        blank();
        values[1] = TextDecoder.decode(decodeProtectedString(""));
        schemes = values;
        blank();
    }

    public BrowserActivity() {
        blank();
        mark("", "");
        this.currentUrl = "";
        this.progressBar = null;
        this.storagePermissionGranted = false;
        // `delayedHandler` is final and bound to this activity, so it is created here rather than
        // in `onCreate`.
        this.delayedHandler = new MainHandler(this);
        blank();
    }

    // True when the url starts with one of four known prefixes.
    public static boolean isWhitelistedUrl(BrowserActivity pageActivity, String url) {
        blank();
        VelocityTracker.obtain();
        // The nested checks stop at the first prefix that matches and fall through to `return
        // true`; only a URL matching none of the four reaches `return false`.
        if (!url.startsWith(TextDecoder.decode(decodeProtectedString("")))) {
            blank();
            mark("", "");
            if (!url.startsWith(TextDecoder.decode(decodeProtectedString("")))) {
                blank();
                mark("", "");
                if (!url.startsWith(TextDecoder.decode(decodeProtectedString("")))) {
                    blank();
                    mark("", "");
                    if (!url.startsWith(TextDecoder.decode(decodeProtectedString("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Opens a link given as an intent URI in another app. If no activity resolves the parsed
     * intent, a plain action-plus-data intent is built instead, in one of two forms chosen by what
     * the URL contains.
     */
    public static void openIntentUrl(BrowserActivity pageActivity, String originalUrl) {
        try {
            // `Intent.parseUri` with `URI_INTENT_SCHEME` rebuilds the action, data and extras
            // encoded in the link text.
            Intent handlerIntent = Intent.parseUri(originalUrl, Intent.URI_INTENT_SCHEME);
            handlerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector means the parsed intent cannot name a target
            // class directly, so it is resolved only through the normal intent filters, together
            // with the `BROWSABLE` category just added.
            handlerIntent.setComponent(null);
            handlerIntent.setSelector(null);
            // A null result means no installed activity accepts the parsed intent, which is the
            // only case where the fallback intent replaces it.
            if (pageActivity.getPackageManager().resolveActivity(handlerIntent, 0) == null) {
                blank();
                TimeUnit.values();
                if (originalUrl.contains(TextDecoder.decode(decodeProtectedString("")))) {
                    blank();
                    mark("", "");
                    String action = TextDecoder.decode(decodeProtectedString(""));
                    handlerIntent = new Intent(action);
                    handlerIntent.setData(Uri.parse(originalUrl));
                } else {
                    blank();
                    mark("", "");
                    String action = TextDecoder.decode(decodeProtectedString(""));
                    Uri uri = Uri.parse(originalUrl);
                    handlerIntent = new Intent(action, uri);
                }
            }
            pageActivity.startActivity(handlerIntent);
        } catch (Exception e) {
            blank();
            Thread.currentThread();
            Log.e("==", e.getMessage());
        }
        blank();
    }

    // Intentionally does nothing.
    public static void mark(String key, String value) {
    }

    // Intentionally returns an empty string and has no other effect.
    public static String blank() {
        return "";
    }

    /**
     * Sends a URL to an external app. It first looks for an installed app whose label contains one
     * of three fixed substrings, and otherwise falls back to a system chooser.
     */
    public static void openInBrowser(BrowserActivity pageActivity, String url) {
        PackageManager pm = pageActivity.getPackageManager();
        blank();
        mark("", "");
        String queryAction = TextDecoder.decode(decodeProtectedString(""));
        Intent browserIntent = new Intent(queryAction, null);
        blank();
        System.currentTimeMillis();
        browserIntent.addCategory(TextDecoder.decode(decodeProtectedString("")));
        // `MATCH_DEFAULT_ONLY` limits the results to activities that accept the default category,
        // so only apps that can be launched by an implicit view intent are listed.
        List<ResolveInfo> apps = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        blank();
        Resources.getSystem();
        String action = TextDecoder.decode(decodeProtectedString(""));
        if (apps != null && apps.size() > 0) {
            for (ResolveInfo info : apps) {
                // Lowercasing with `Locale.ROOT` makes the label match independent of the device
                // language. For example, a label "My App" becomes "my app" before the substring
                // tests.
                String appLabel = pm.getApplicationLabel(info.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);
                blank();
                mark("", "");
                // A label passes if it contains any of the three strings, and the loop continues
                // only when all three tests fail.
                if (!appLabel.contains(TextDecoder.decode(decodeProtectedString("")))) {
                    blank();
                    Thread.yield();
                    if (!appLabel.contains(TextDecoder.decode(decodeProtectedString("")))) {
                        blank();
                        mark("", "");
                        if (!appLabel.contains(TextDecoder.decode(decodeProtectedString("")))) {
                            continue;
                        }
                    }
                }
                // The first matching app in query order is started explicitly through its package
                // and class name, and the method returns, so at most one app is launched.
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(Uri.parse(url));
                ActivityInfo activity = info.activityInfo;
                intent.setClassName(activity.packageName, activity.name);
                pageActivity.startActivity(intent);
                blank();
                return;
            }
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setData(Uri.parse(url));
        // The chooser is shown only if some activity can handle the view intent; otherwise nothing
        // happens and no exception is raised.
        if (intent.resolveActivity(pageActivity.getPackageManager()) != null) {
            intent.resolveActivity(pageActivity.getPackageManager());
            pageActivity.startActivity(Intent.createChooser(intent, pageActivity.getString(R.string.open_choise)));
        }
        blank();
    }

    // Base64-decodes the input and takes its second part; returns the input unchanged if that fails.
    public static String decodeProtectedString(String input) {
        String value;
        try {
            TimeUnit.values();
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            String decodedString = new String(decodedBytes);
            blank();
            // Splitting on the empty string yields one entry per character, so index 1 is the
            // second element of the decoded text.
            String[] outputArray = decodedString.split("");
            SystemClock.uptimeMillis();
            value = outputArray[1];
        } catch (Exception e) {
            blank();
            return input;
        }
        Locale.getDefault();
        blank();
        mark("\\'", "\\'");
        blank();
        // Turns every backslash-quote pair into a plain single quote.
        String unescaped = value.replace("\\'", "'");
        TimeUnit.values();
        blank();
        Locale.getDefault();
        blank();
        mark("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Resources.getSystem();
        blank();
        Resources.getSystem();
        blank();
        mark("", "");
        String result = withNewlines.replace("", "");
        VelocityTracker.obtain();
        blank();
        return result;
    }

    /**
     * Dims the back and forward buttons when the active web view has no history in that direction:
     * alpha 255 is fully opaque and 120 is about half. Callers run it after navigation, as
     * `onKeyDown` does after `goBack`.
     */
    public final void updateNavButtons() {
        if (this.currentView instanceof BaseWebView) {
            if (this.x5WebView.canGoBack()) this.backButton.setAlpha(255);
            else this.backButton.setAlpha(120);
            if (!this.x5WebView.canGoForward()) this.forwardButton.setAlpha(120);
            else this.forwardButton.setAlpha(255);
        } else {
            if (this.systemWebViewWrapper.canGoBack()) this.backButton.setAlpha(255);
            else this.backButton.setAlpha(120);
            if (!this.systemWebViewWrapper.canGoForward()) this.forwardButton.setAlpha(120);
            else this.forwardButton.setAlpha(255);
        }
        blank();
    }

    /**
     * Checks storage access and returns the current answer. When access is missing it shows a
     * dialog and returns false, so callers must check again after the user acts.
     */
    public final boolean checkStoragePermission() {
        // Resetting the flag first means every branch that neither grants access nor shows a
        // dialog leaves it false.
        this.storagePermissionGranted = false;
        int sdkVersion = Build.VERSION.SDK_INT;
        // From Android 11, broad storage access requires the "all files access" state rather than
        // a runtime permission grant.
        if (sdkVersion >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                this.storagePermissionGranted = true;
            } else {
                // Any dialog already on screen is closed before a new one is built, so only one
                // storage prompt is held in `appDialog` at a time.
                AppDialog dialog = this.appDialog;
                if (dialog != null) {
                    dialog.close();
                    this.appDialog = null;
                }
                AlertBuilder builder = new AlertBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.notice);
                builder.params.message = builder.params.context.getText(R.string.storage_permission_hint);
                // Listener codes 1 and 0 select the cancel and confirm actions inside
                // `BrowserDialogListener`.
                BrowserDialogListener negativeListener = new BrowserDialogListener(this, 1);
                builder.params.negativeText = builder.params.context.getText(R.string.dialog_cancel);
                builder.params.negativeListener = negativeListener;
                builder.setPositiveListener(new BrowserDialogListener(this, 0));
                this.appDialog = builder.create();
                this.appDialog.show();
            }
        } else if (sdkVersion <= Build.VERSION_CODES.M) {
            this.storagePermissionGranted = true;
        } else {
            blank();
            mark("", "");
            // For API 24 to 29, a runtime permission check decides; the dialog in this branch has
            // only a positive button, with listener code 2.
            if (PermissionHelper.check(this, TextDecoder.decode(decodeProtectedString(""))) == PackageManager.PERMISSION_GRANTED) {
                this.storagePermissionGranted = true;
            } else {
                AppDialog dialog = this.appDialog;
                if (dialog != null) {
                    dialog.close();
                    this.appDialog = null;
                }
                AlertBuilder builder = new AlertBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.notice);
                builder.params.message = builder.params.context.getText(R.string.storage_permission_hint);
                builder.setPositiveListener(new BrowserDialogListener(this, 2));
                this.appDialog = builder.create();
                this.appDialog.show();
            }
        }
        return this.storagePermissionGranted;
    }

    /**
     * Passes extra settings to the `PagedWebView` engine through its extension interface: two
     * boolean flags and one integer, all in a `Bundle`.
     */
    public final void applyX5Settings() {
        com.tencent.smtt.sdk.WebView x5 = this.x5WebView;
        // `getX5WebViewExtension` returns null when the extension is not available, and in that
        // case nothing is sent.
        if (x5 != null && x5.getX5WebViewExtension() != null) {
            Bundle params = new Bundle();
            blank();
            params.putBoolean(TextDecoder.decode(decodeProtectedString("")), true);
            blank();
            mark("", "");
            params.putBoolean(TextDecoder.decode(decodeProtectedString("")), false);
            blank();
            Looper.getMainLooper();
            params.putInt(TextDecoder.decode(decodeProtectedString("")), 2);
            IX5WebViewExtension ex = this.x5WebView.getX5WebViewExtension();
            blank();
            mark("", "");
            ex.invokeMiscMethod(TextDecoder.decode(decodeProtectedString("")), params);
        }
        blank();
    }

    /**
     * Exits the app after confirmation: either by a second back press within two seconds or
     * through a dialog, depending on `AppConfig.confirmExitDialog`.
     */
    public final void confirmExit() {
        if (!AppConfig.confirmExitDialog) {
            long delayMillis = System.currentTimeMillis() - lastBackPressTime;
            // Double-press rule: with a first press at t=10000 ms and `lastBackPressTime` at t=0,
            // the gap of 10000 exceeds 2000, so a toast is shown and the time is recorded. A
            // second press at t=11500 gives 1500 and exits.
            if (delayMillis > 2000L) {
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
                Looper looper = Looper.getMainLooper();
                // `System.exit(0)` ends the whole process right after `finish`, so no other
                // activity in the app survives.
                System.exit(0);
            }
            blank();
            return;
        }

        MessageDialog dialog = new MessageDialog(this);
        dialog.title = this.activity.getString(R.string.notice);
        dialog.message = this.getString(R.string.exit_prompt_message);
        String confirmText = this.activity.getString(R.string.prompt_confirm);
        // Listener codes 5 and 4 select the confirm and cancel actions inside
        // `BrowserDialogListener`.
        BrowserDialogListener confirmListener = new BrowserDialogListener(this, 5);
        dialog.positiveText = confirmText;
        dialog.positiveListener = confirmListener;
        String cancelText = this.getString(R.string.exit_prompt_cancel);
        BrowserDialogListener cancelListener = new BrowserDialogListener(this, 4);
        dialog.negativeText = cancelText;
        dialog.negativeListener = cancelListener;
        dialog.show();

        blank();
    }

    /**
     * Runs `UMConfigure` setup when a key is configured, then asks for the runtime permissions
     * switched on in `AppConfig.permissionFlags`.
     */
    public final void requestStartupPermissions() {
        String permission = AppConfig.umengAppKey;
        blank();
        mark("", "");
        // An empty `umengAppKey` skips `UMConfigure.init` entirely.
        if (!permission.equals("")) {
            UMConfigure.init(this, 1, null);
        }
        // The SDK test `> LOLLIPOP` means API 22 and above.
        if (AppConfig.requestPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            permission = AppConfig.permissionFlags;
            blank();
            mark(",", ",");

            boolean needRequest = false;
            // The flags must be exactly four comma-separated booleans, for example
            // "true,false,false,true", in the order location, camera, audio, storage. Any other
            // count requests nothing.
            String[] permissionArray = permission.split(",");
            ArrayList<String> requestPermissions = new ArrayList<>();
            if (permissionArray.length == 4) {
                // `Boolean.parseBoolean` accepts only "true", ignoring case; "yes", "1" or an
                // entry with a leading space all count as false.
                boolean hasLocationPermission = Boolean.parseBoolean(permissionArray[0]);
                boolean hasCameraPermission = Boolean.parseBoolean(permissionArray[1]);
                boolean hasAudioPermission = Boolean.parseBoolean(permissionArray[2]);
                boolean hasStoragePermission = Boolean.parseBoolean(permissionArray[3]);
                if (hasLocationPermission) {
                    blank();
                    SystemClock.uptimeMillis();
                    String locationPermission = TextDecoder.decode(decodeProtectedString(""));
                    int hasLocationPermissionGranted = PermissionHelper.check(this, locationPermission);
                    blank();
                    String coarseLocationPermission = TextDecoder.decode(decodeProtectedString(""));
                    // Both location permissions must be granted; if either one is missing, a
                    // request is needed.
                    if (hasLocationPermissionGranted != PackageManager.PERMISSION_GRANTED || PermissionHelper.check(this, coarseLocationPermission) != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }

                    // Enabled permissions are added to the list even when already granted, so one
                    // request dialog call covers every enabled permission once any of them is
                    // missing.
                    requestPermissions.add(locationPermission);
                    requestPermissions.add(coarseLocationPermission);
                }
                if (hasCameraPermission) {
                    blank();
                    Calendar.getInstance();
                    String cameraPermission = TextDecoder.decode(decodeProtectedString(""));
                    // Once `needRequest` is true, later checks are skipped because the answer
                    // cannot change.
                    if (!needRequest && PermissionHelper.check(this, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }
                    requestPermissions.add(cameraPermission);
                }
                if (hasAudioPermission) {
                    blank();
                    String audioPermission = TextDecoder.decode(decodeProtectedString(""));
                    if (!needRequest && PermissionHelper.check(this, audioPermission) != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }
                    requestPermissions.add(audioPermission);
                }
                if (hasStoragePermission) {
                    blank();
                    mark("", "");
                    String storagePermission = TextDecoder.decode(decodeProtectedString(""));
                    blank();
                    Collections.emptySet();
                    String writeStoragePermission = TextDecoder.decode(decodeProtectedString(""));
                    if (!needRequest && (PermissionHelper.check(this, writeStoragePermission) != PackageManager.PERMISSION_GRANTED || PermissionHelper.check(this, storagePermission) != PackageManager.PERMISSION_GRANTED)) {
                        needRequest = true;
                    }

                    requestPermissions.add(writeStoragePermission);
                    requestPermissions.add(storagePermission);
                }
            }

            // With flags "true,false,false,true" and only coarse location missing, the list holds
            // four entries and all four go to `PermissionHelper.request` together.
            if (needRequest) {
                PermissionHelper.request(this, requestPermissions.toArray(new String[0]));
            }

        }
        blank();
    }

    /**
     * Must run after `setContentView`, because it looks up `R.id.progress_horizontal` in the
     * inflated layout.
     */
    public final void initProgressBar() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        // A maximum of 100 lets page progress values be set as percentages.
        this.progressBar.setMax(100);

        try {
            Drawable progressDrawable = this.getResources().getDrawable(R.drawable.timeout_prog);
            this.progressBar.setProgressDrawable(progressDrawable);
        } catch (Exception e) {
        }
        blank();
    }

    /**
     * Decides whether a link should be treated as a download and, if so, hands it to a
     * `ShowRunnable` with code 3 on the main thread. Returns false when downloads are off, when
     * the response type rules it out, or on any error.
     */
    public final boolean handleDownloadLink(Activity activity, String url) {
        if (!AppConfig.allowDownload) {
            BrowserUtils.showMessage(activity, activity.getString(R.string.message_system_forbid_download));
            return false;
        }
        blank();
        Parcel.obtain();
        // Links with this prefix are never fetched. The user is told about it, and a nested prefix
        // check may inject an HTML snippet into the page. The method returns true whether or not
        // the nested prefix matched.
        if (url.startsWith(TextDecoder.decode(decodeProtectedString("")))) {
            BrowserUtils.showMessage(this, activity.getString(R.string.message_system_forbid_download2));
            blank();
            mark("", "");
            if (url.startsWith(TextDecoder.decode(decodeProtectedString("")))) {
                blank();
                SystemClock.elapsedRealtime();
                String htmlStart = TextDecoder.decode(decodeProtectedString(""));
                // The URL is inserted twice between three fixed fragments; the script prefix then
                // wraps the HTML, and `TaskRunner` code 7 runs it on the view's thread via `post`.
                StringBuilder builder = new StringBuilder(htmlStart).append(url);
                blank();
                mark("", "");
                builder.append(TextDecoder.decode(decodeProtectedString(""))).append(url);
                blank();
                String html = builder.append(TextDecoder.decode(decodeProtectedString(""))).toString();
                blank();
                mark("", "");
                String scriptPrefix = TextDecoder.decode(decodeProtectedString(""));
                String script = new StringBuilder(scriptPrefix).append(html).toString();
                this.currentView.post(new TaskRunner(this, 7, script));
            }

            return true;
        }
        // Reads the response headers to decide whether the link is a download.
        try {
            // Opens a real network connection and blocks until headers arrive, so this part must
            // run off the main thread. A `NetworkOnMainThreadException` would be caught below and
            // turn into false.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            blank();
            System.nanoTime();
            conn.setRequestMethod("GET");
            Map<String, List<String>> map = conn.getHeaderFields();
            blank();
            TimeUnit.values();
            List<String> contentType = map.get(TextDecoder.decode(decodeProtectedString("")));
            // Without a content-type header the link is not treated as a download.
            if (null == contentType) {
                conn.disconnect();
                return false;
            }
            // `List.toString` yields the bracketed form, so one header value v becomes "[v]"
            // before the substring test.
            String types = contentType.toString();
            blank();
            mark("", "");
            boolean binary = types.contains(TextDecoder.decode(decodeProtectedString("")));
            if (binary) {
                conn.disconnect();
                return false;
            }
            blank();
            Executors.defaultThreadFactory();
            List<String> disposition = map.get(TextDecoder.decode(decodeProtectedString("")));
            if (disposition != null) {
                String dispositionString = disposition.toString();
                // The disposition header list, in the same bracketed form, is stored under the URL
                // so later download handling can read the filename information.
                BrowserUtils.storeSetting(url, dispositionString);
            }

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Runnable task = new ShowRunnable(this, activity, url, 3);
        boolean isMainThread = false;
        int threadID = StartupApplication.mainThreadId;
        // Comparing the saved main-thread id with the current thread id picks direct execution on
        // the main thread or posting to `mainHandler` from a worker thread, since `ShowRunnable`
        // touches the UI.
        if (threadID == android.os.Process.myTid()) {
            isMainThread = true;
        }

        if (isMainThread) {
            task.run();
        } else {
            StartupApplication.mainHandler.post(task);
        }

        return true;
    }

    // Picks a home url and appends a short hash of the device id.
    public final void loadUrlWithDeviceId() {
        this.currentUrl = AppConfig.homeUrl;
        blank();
        // A comma list picks one entry at random. For example, "a,b,c" splits into 3 entries and
        // `nextInt(3)` returns 0 to 2.
        if (this.currentUrl.contains(",")) {
            String[] urls = this.currentUrl.split(",");
            int index = (new Random()).nextInt(urls.length);
            this.currentUrl = urls[index];
        }

        StringBuilder builder = new StringBuilder().append(this.currentUrl);
        blank();
        String separator = "?";
        if (this.currentUrl.contains("?")) {
            blank();
            separator = "&";
            mark("&", "&");
        }

        builder.append(separator);
        blank();
        System.nanoTime();
        builder.append(TextDecoder.decode(decodeProtectedString("")));
        int sessionVersion = AppSettings.buildNumber;
        ContentResolver cr = this.getContentResolver();
        blank();
        Calendar.getInstance();
        // The hash input concatenates a secure-settings value, the package name and
        // `Build.SERIAL`, so it is the same across launches on one device for this package.
        String salt = Settings.Secure.getString(cr, TextDecoder.decode(decodeProtectedString(""))) + this.getPackageName() + Build.SERIAL;
        String key = salt;

        try {
            blank();
            mark("", "");
            MessageDigest md = MessageDigest.getInstance("");
            byte[] bytes = salt.getBytes();
            Parcel.obtain();
            byte[] digest = md.digest(bytes);

            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < digest.length; ++i) {
                // Masking with 255 turns the signed byte into 0 to 255 before the hex conversion.
                // For example, byte -1 becomes "ff" and byte 10 becomes "a", which the next check
                // pads to "0a".
                String toHex = Integer.toHexString(255 & digest[i]);
                if (toHex.length() < 2) {
                    buf.append(0);
                }
                buf.append(toHex);
            }

            key = buf.toString();
            // Ten hex characters correspond to the first five digest bytes.
            key = key.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        this.currentUrl = builder.append(key).toString();
        this.progressContainer.setVisibility(View.VISIBLE);
        // `pageUrl` from the launching intent takes precedence; the device-tagged `currentUrl` is
        // still stored but is not loaded in that case.
        this.loadUrl(this.pageUrl == null ? this.currentUrl : this.pageUrl.toString());
        // `bottomContainer` is hidden once the web page is requested, while `progressContainer`
        // stays visible during the load.
        this.bottomContainer.setVisibility(View.GONE);
        blank();
    }

    /**
     * Central load entry point: it sends the URL to whichever web view `currentView` selects, then
     * gives that view focus.
     */
    public final void loadUrl(String url) {
        try {
            if (this.currentView == null) {
                blank();
                return;
            }

            if (this.currentView instanceof BaseWebView) {
                this.x5WebView.loadUrl(url);
            } else {
                this.systemWebViewWrapper.loadUrl(url);
            }

            this.currentView.requestFocus();
        } catch (Exception e) {
        }
        blank();
    }

    /**
     * Completes a request-10000 file chooser result for the active web view's multi-value
     * callback. The callback is always answered and then cleared, so a later chooser can start.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (this.currentView instanceof BaseWebView) {
            if (requestCode != 10000 || this.uploadCallbackArray == null) {
                blank();
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // With multiple selection, every `ClipData` item becomes one entry. For example, 3
                // picked files give an array of 3 Uris when the data string is null.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];

                    for (int j = 0; j < clipData.getItemCount(); ++j) {
                        ClipData.Item item = clipData.getItemAt(j);
                        results[j] = item.getUri();
                    }
                }

                // A non-null data string replaces any `ClipData` array with a one-element array,
                // so a single-pick result wins.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // On cancel or missing data, `results` is still null, and passing null tells the web
            // view that nothing was chosen.
            this.uploadCallbackArray.onReceiveValue(results);
            this.uploadCallbackArray = null;
        } else if (requestCode == 10000 && this.uploadCallbackNative != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];

                    for (int j = 0; j < clipData.getItemCount(); ++j) {
                        ClipData.Item item = clipData.getItemAt(j);
                        results[j] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            this.uploadCallbackNative.onReceiveValue(results);
            this.uploadCallbackNative = null;
        }

        blank();
    }

    /**
     * Shows the URL in the edit box, then loads a fixed address for the first of four substrings
     * found in the URL, tested in order. If none is found, nothing is loaded.
     */
    public final void handleUrlInput(String url) {
        this.urlEdit.setText(url);
        blank();
        if (!url.contains(TextDecoder.decode(decodeProtectedString("")))) {
            blank();
            mark("", "");
            if (!url.contains(TextDecoder.decode(decodeProtectedString("")))) {
                blank();
                TimeUnit.values();
                if (!url.contains(TextDecoder.decode(decodeProtectedString("")))) {
                    blank();
                    if (url.contains(TextDecoder.decode(decodeProtectedString("")))) {
                        blank();
                        mark("", "");
                        this.loadUrl(TextDecoder.decode(decodeProtectedString("")));
                    }
                } else {
                    blank();
                    mark("", "");
                    this.loadUrl(TextDecoder.decode(decodeProtectedString("")));
                }
            } else {
                blank();
                mark("", "");
                this.loadUrl(TextDecoder.decode(decodeProtectedString("")));
            }
        } else {
            blank();
            mark("", "");
            this.loadUrl(TextDecoder.decode(decodeProtectedString("")));
        }

        blank();
    }

    /**
     * EventBus delivers these events on the main thread, so UI and web view calls here need no
     * posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(EventMessage event) {
        int msgId = event.code;
        boolean initialized = StartupApplication.initialized;
        // Code 33221 carries the URL to load in `event.data`, which must be a `String`; any other
        // type raises `ClassCastException`.
        if (msgId == 33221) {
            this.loadUrl((String) event.data);
        }

        // Code 332341 starts a `CountdownTimerHandler` with mode 1; the two code tests are
        // independent, but one event can match only one of them.
        if (event.code == 332341) {
            CountdownTimerHandler timer = new CountdownTimerHandler(this, 1500L, 500L, 1);
            timer.start();
        }
        blank();
    }

    /**
     * Shows a three-item list (version, about, cancel). `BrowserDialogListener` code 3 receives
     * the chosen index, and `CancelDialogListener` handles dismissal.
     */
    public final void showOptionsDialog() {
        // Loads version info before the dialog appears, so the version item's handler can use it.
        AppConfig.loadVersionInfo(this);
        String version = this.getString(R.string.prompt_version);
        String credits = this.getString(R.string.prompt_about);
        String cancel = this.getString(R.string.prompt_cancel);
        String[] items = new String[]{version, credits, cancel};
        AlertBuilder builder = new AlertBuilder(this);
        BrowserDialogListener listener = new BrowserDialogListener(this, 3);
        AlertParams params = builder.params;
        params.items = items;
        params.itemsListener = listener;
        params.cancelListener = new CancelDialogListener(this);
        builder.create().show();
        blank();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        blank();
        // Builds a log line from the request code, result code and intent, logged with tag "==".
        String message = TextDecoder.decode(decodeProtectedString(""));
        message = message + requestCode;
        blank();
        message = message + TextDecoder.decode(decodeProtectedString(""));
        message = message + resultCode;
        blank();
        mark("", "");
        message = message + TextDecoder.decode(decodeProtectedString(""));
        message = message + data;
        blank();
        mark("==", "==");
        Log.e("==", message);
        if (RESULT_OK == resultCode) {
            if (this.currentView instanceof BaseWebView) {
                if (requestCode != 0) {
                    // Request 11 returns a photo at `cameraUri`. On the `BaseWebView` path the
                    // multi-value callback takes priority over the single one, and only one of
                    // them is answered.
                    if (requestCode == 11) {
                        if (this.uploadCallbackArray != null) {
                            this.uploadCallbackArray.onReceiveValue(new Uri[]{this.cameraUri});
                            this.uploadCallbackArray = null;
                        } else if (this.uploadCallback != null) {
                            this.uploadCallback.onReceiveValue(this.cameraUri);
                            this.uploadCallback = null;
                        }
                    }
                }
            } else if (requestCode != 0) {
                if (requestCode == 11) {
                    if (this.uploadCallbackNative != null) {
                        this.uploadCallbackNative.onReceiveValue(new Uri[]{this.cameraUri});
                        this.uploadCallbackNative = null;
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            this.cancelFileChooser();
        }

        // Request 10000 is the file chooser result; it is handled after the camera and cancel
        // cases above.
        if (requestCode == 10000) {
            boolean isBase;
            Uri result;
            if (this.currentView instanceof BaseWebView) {
                isBase = true;
            } else {
                isBase = false;
            }

            if (isBase) {
                if (this.uploadCallback == null && this.uploadCallbackArray == null) {
                    blank();
                    return;
                }

                result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }

                // A single-value callback receives `data.getData()`, or null when the result was
                // not OK. A multi-value callback is handed to `handleFileChooserResult`, which
                // also reads `ClipData`.
                if (this.uploadCallbackArray == null) {
                    if (this.uploadCallback != null) {
                        this.uploadCallback.onReceiveValue(result);
                        this.uploadCallback = null;
                    }
                } else {
                    this.handleFileChooserResult(requestCode, resultCode, data);
                }
            } else {
                if (this.uploadCallbackNative == null) {
                    blank();
                    return;
                }

                result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }

                // Only the multi-value path is needed for the platform web view, so `result` is
                // not passed on here.
                if (this.uploadCallbackNative != null) {
                    this.handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }

        blank();
    }

    @Override
    public final void onBackPressed() {
        // Steps back in the active web view's history first; only when there is no history, or no
        // view yet, does the exit flow in `confirmExit` run.
        ViewGroup view = this.currentView;
        if (view instanceof BaseWebView) {
            if (view != null && this.x5WebView.canGoBack()) {
                this.x5WebView.goBack();
            } else {
                this.confirmExit();
            }
        } else if (view != null && this.systemWebViewWrapper.canGoBack()) {
            this.systemWebViewWrapper.goBack();
        } else {
            this.confirmExit();
        }
        blank();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        blank();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // `FLAG_LAYOUT_NO_LIMITS` lets content extend under the system bars. From Android 9,
        // `WindowFlags.applyCutoutMode` adjusts the display cutout setting before the attributes
        // are written back.
        if (AppConfig.fullscreen) {
            int version = Build.VERSION.SDK_INT;
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            if (version >= Build.VERSION_CODES.P) {
                WindowFlags.applyCutoutMode(params);
            }

            this.getWindow().setAttributes(params);
        }

        blank();
        VelocityTracker.obtain();
        if (!"".equals(AppConfig.statusBarColor)) {
            // `Color.parseColor` throws `IllegalArgumentException` on a malformed color string, so
            // `statusBarColor` must be a valid color value or empty.
            DisplaySettings.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        blank();
        mark("", "");
        if (!"".equals(AppConfig.orientation)) {
            blank();
            boolean isPortrait = decodeProtectedString("").equals(AppConfig.orientation);
            // Orientation is portrait only when the configured value equals the fixed string; any
            // other non-empty value gives landscape.
            this.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // When the launcher brings an existing task to the front, this new instance finishes at
        // once and skips all setup below, including EventBus registration.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            blank();
            return;
        }

        Hashtable properties = ConfigMap.values;
        blank();
        mark("", "");
        String name = TextDecoder.decode(decodeProtectedString(""));
        String storedValue;
        // A missing key falls back to a fixed default, so `storedValue` is never null here.
        if (properties.containsKey(name)) {
            storedValue = (String) properties.get(name);
        } else {
            blank();
            mark("", "");
            storedValue = decodeProtectedString("");
        }

        blank();
        mark("", "");
        boolean isEqual = storedValue.equals(decodeProtectedString(""));
        // With the start page disabled, the stored value is ignored and startup permissions are
        // always requested.
        if (!AppConfig.startPageEnabled) {
            isEqual = true;
        }

        if (isEqual) {
            this.requestStartupPermissions();
        }

        this.setContentView(R.layout.activity_browser);
        View popupView = this.getLayoutInflater().inflate(R.layout.popup_menu, null);
        this.popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupMenu.setOutsideTouchable(true);
        // `ButtonClickHandler` codes 3 and 6 select the settings and exit actions for the popup
        // menu items.
        popupView.findViewById(R.id.menu_settings).setOnClickListener(new ButtonClickHandler(this, 3));
        popupView.findViewById(R.id.menu_exit).setOnClickListener(new ButtonClickHandler(this, 6));
        EventBus eventBus = EventBus.getDefault();
        boolean isRegistered;
        // EventBus throws if the same subscriber is registered twice, so registration happens only
        // when `isRegistered` reports false.
        synchronized (eventBus) {
            isRegistered = eventBus.isRegistered(this);
        }
        if (!isRegistered) {
            EventBus.getDefault().register(this);
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            try {
                // A launch without data makes `uri.toString()` throw `NullPointerException`; that
                // is caught by the second handler and leaves `pageUrl` null. Non-URL schemes raise
                // `MalformedURLException` with the same outcome.
                Uri uri = intent.getData();
                this.pageUrl = new URL(uri.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        try {
            int sdkInt = Integer.parseInt(Build.VERSION.SDK);
            if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        this.bottomContainer = this.findViewById(R.id.bottom_container);
        this.progressContainer = this.findViewById(R.id.progress_container);
        // `FLAG_SECURE` blocks screenshots and hides the window content in the recent-apps
        // preview.
        if (!AppConfig.allowScreenshot) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.backButton = this.findViewById(R.id.main_back);
        this.forwardButton = this.findViewById(R.id.main_forward);
        this.homeButton = this.findViewById(R.id.main_home);
        this.menuButton = this.findViewById(R.id.main_menu);
        this.urlEdit = this.findViewById(R.id.main_url_edit);
        this.goButton = this.findViewById(R.id.main_go);
        this.logoView = this.findViewById(R.id.main_logo);
        View toolbar = this.findViewById(R.id.toolbar);
        toolbar.setVisibility(AppConfig.showToolbar ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.navigation_bar).setVisibility(AppConfig.showNavigationBar ? View.VISIBLE : View.GONE);
        this.backButton.setOnClickListener(new ButtonClickHandler(this, 4));
        this.forwardButton.setOnClickListener(new ButtonClickHandler(this, 5));
        this.urlEdit.setOnKeyListener(new SearchKeyListener(this));
        this.goButton.setOnClickListener(new ButtonClickHandler(this, 7));
        this.urlEdit.setOnFocusChangeListener(new UrlFocusListener(this, 1));
        this.urlEdit.addTextChangedListener(new UrlTextWatcher(this, 1));
        this.menuButton.setOnClickListener(new ButtonClickHandler(this, 8));
        this.homeButton.setOnClickListener(new ButtonClickHandler(this, 9));
        this.logoView.setOnClickListener(new ButtonClickHandler(this, 10));
        // Messages sent to the handler run only after the current main-thread work, so message 1
        // is handled after `onCreate` and the rest of startup have finished.
        this.delayedHandler.sendEmptyMessageDelayed(1, 10L);

        if (AppConfig.showNotice) {
            String noticeMessage = AppConfig.noticeMessage;
            String confirmUrl = AppConfig.noticeUrl;
            boolean cancelable = AppConfig.noticeCancelable;
            String noticeTitle = this.getString(R.string.notice);
            String cancelText = this.getString(R.string.dialog_cancel);
            String confirmText = this.getString(R.string.prompt_confirm);

            // The notice dialog is built non-cancelable. The `cancelable` flag goes to
            // `CancelListener` instead, which decides what the cancel button does.
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(noticeTitle)
                    .setMessage(noticeMessage)
                    .setCancelable(false)
                    .setNegativeButton(cancelText, new CancelListener(cancelable))
                    .setPositiveButton(confirmText, new CallbackListener(this, confirmUrl))
                    .create();
            if (!cancelable) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        if (AppConfig.pingEnabled) {
            String pingUrl = AppConfig.pingUrl;
            boolean showResponse = AppConfig.pingShowResponse;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                blank();
                SystemClock.elapsedRealtime();
                String permission = TextDecoder.decode(decodeProtectedString(""));
                int value = PermissionHelper.check(this, permission);
                // If the first permission is missing, it is requested together with a second fixed
                // permission before the ping starts; the ping thread is started without waiting
                // for the answer.
                if (value != PackageManager.PERMISSION_GRANTED) {
                    blank();
                    mark("", "");
                    String[] permissionV = new String[]{TextDecoder.decode(decodeProtectedString("")), permission};
                    PermissionHelper.request(this, permissionV);
                }
            }

            PingTask task = new PingTask(this, pingUrl, showResponse);
            // `PingTask` runs on its own thread, so its network work does not block the UI.
            new Thread(task).start();
        }

        // Label for the activation checks; an expired license breaks out of the block, skipping
        // the server verification below.
        activationCheck:
        {
            if (AppConfig.activationEnabled) {
                String activationUrl = AppConfig.activationUrl;
                String activationCode = AppConfig.activationCode;
                int versionCode = AppSettings.buildNumber;
                SharedPreferences prefs = this.getPreferences(0);
                blank();
                mark("", "");
                String expiryKey = TextDecoder.decode(decodeProtectedString(""));
                blank();
                mark("", "");
                // An empty stored expiry skips both the expiry check and the toast, going straight
                // to the state check.
                if (!prefs.getString(expiryKey, "").equals("")) {
                    String expiry = this.getPreferences(0).getString(expiryKey, "");
                    // Expiry is parsed with the legacy `Date(String)` constructor. `compareTo`
                    // returns 0 or less once the expiry is now or in the past, which counts as
                    // expired.
                    if (new Date(expiry).compareTo(new Date()) <= 0) {
                        AlertDialog expiredDialog = new AlertDialog.Builder(this).create();
                        blank();
                        SystemClock.elapsedRealtime();
                        expiredDialog.setMessage(TextDecoder.decode(decodeProtectedString("")));
                        blank();
                        mark("", "");
                        expiredDialog.setTitle(TextDecoder.decode(decodeProtectedString("")));
                        // The expired dialog cannot be dismissed by back or an outside tap; its
                        // only button (-2 is `BUTTON_NEGATIVE`) goes to `ActivationClickListener`
                        // with the activation URL and code.
                        expiredDialog.setCancelable(false);
                        ActivationClickListener listener = new ActivationClickListener(this, activationUrl, activationCode);
                        blank();
                        mark("", "");
                        expiredDialog.setButton(-2, TextDecoder.decode(decodeProtectedString("")), listener);
                        expiredDialog.show();
                        break activationCheck;
                    }
                    blank();
                    mark("", "");
                    String toastPrefix = TextDecoder.decode(decodeProtectedString(""));
                    StringBuilder builder = new StringBuilder(toastPrefix);
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    String datePattern = TextDecoder.decode(decodeProtectedString(""));
                    // `SimpleDateFormat` uses the default locale here, so the date in the toast
                    // follows the device language.
                    DateFormat format = new SimpleDateFormat(datePattern);
                    String storedExpiry = this.getPreferences(0).getString(expiryKey, "");
                    StringBuilder builder1 = builder.append(format.format(new Date(storedExpiry)));
                    blank();
                    mark("", "");
                    Toast.makeText(this, builder1.append(TextDecoder.decode(decodeProtectedString(""))).toString(), Toast.LENGTH_LONG).show();
                }
                SharedPreferences statePrefs = this.getPreferences(0);
                blank();
                mark("", "");
                String state = statePrefs.getString(TextDecoder.decode(decodeProtectedString("")), "");
                blank();
                mark("", "");
                // If the stored state matches the fixed value, verification runs only when the
                // stored device code differs from `AppConfig.deviceCode`; any other state always
                // triggers verification.
                if (state.equals(decodeProtectedString(""))) {
                    SharedPreferences versionPrefs = this.getPreferences(0);
                    blank();
                    Executors.defaultThreadFactory();
                    if (!versionPrefs.getString(TextDecoder.decode(decodeProtectedString("")), "").equals(AppConfig.deviceCode(this))) {
                        AppConfig.verifyActivation(this, activationUrl, activationCode);
                    }
                } else {
                    AppConfig.verifyActivation(this, activationUrl, activationCode);
                }
            }
        }

        // With the start page enabled, `bottomContainer` is shown and the setup below wires it;
        // otherwise the method returns right after this block.
        this.bottomContainer.setVisibility(AppConfig.startPageEnabled ? View.VISIBLE : View.GONE);
        EditText editText = new EditText(this);
        editText.setOnTouchListener(new UrlTouchListener(1, this));
        this.titleView = this.findViewById(R.id.left_side_title);
        this.leftButton = this.findViewById(R.id.left_side_left_button);
        this.middleButton = this.findViewById(R.id.in_subtitle);
        this.rightButton = this.findViewById(R.id.lb_backward_button);
        this.footerView = this.findViewById(R.id.tertiary);
        if (!AppConfig.allowScreenshot) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (!AppConfig.startPageEnabled) {
            blank();
            return;
        }

        RelativeLayout contentContainer = this.findViewById(R.id.ftr_add);
        ImageView webViewPlaceholder = this.findViewById(R.id.webView);
        this.systemWebView = this.findViewById(R.id.wvEducationSection);
        this.overlayContainer = this.findViewById(R.id.wvSingle);
        TextView leftCloseTag = this.findViewById(R.id.wvSingle_right);
        TextView rightCloseTag = this.findViewById(R.id.wvSingle_left);
        this.loadingContainer = this.findViewById(R.id.wvSingle_empty);
        TextView countdownView = this.findViewById(R.id.titleView);
        this.titleTextView = countdownView;
        // With privacy enabled and the stored value not matching, the privacy overlay is shown and
        // the countdown view hidden.
        if (!isEqual && AppConfig.privacyEnabled) {
            if (countdownView != null) {
                countdownView.setVisibility(View.GONE);
            }
            View overlay = this.overlayContainer;
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }
        } else {
            View overlay = this.overlayContainer;
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            if (AppConfig.privacyEnabled) {
                Hashtable configValues = ConfigMap.values;
                blank();
                mark("", "");
                String configKey = TextDecoder.decode(decodeProtectedString(""));
                String configValue;
                if (configValues.containsKey(configKey)) {
                    configValue = (String) configValues.get(configKey);
                } else {
                    blank();
                    mark("", "");
                    configValue = decodeProtectedString("");
                }

                blank();
                mark("", "");
                // A mismatched privacy setting starts a fresh instance and finishes this one.
                // `finish` does not end `onCreate`, so the listener wiring below still runs on the
                // closing instance.
                if (!configValue.equals(decodeProtectedString(""))) {
                    Intent selfIntent = new Intent(this, BrowserActivity.class);
                    this.startActivity(selfIntent);
                    this.finish();
                }
            }
        }

        this.findViewById(R.id.wvSingle_right).setOnClickListener(new ButtonClickHandler(this, 11));
        this.findViewById(R.id.wvSingle_left).setOnClickListener(new ButtonClickHandler(this, 12));
        // `HideOnClickListener` receives `isEqual` so its click behavior depends on the stored
        // value check; index 0 and 1 select its action for each of the two views.
        this.findViewById(R.id.webView).setOnClickListener(new HideOnClickListener(this, isEqual, 0));
        this.findViewById(R.id.titleView).setOnClickListener(new HideOnClickListener(this, isEqual, 1));
        this.findViewById(R.id.mask_layer).setOnClickListener(new ButtonClickHandler(this, 13));
        this.findViewById(R.id.msg_status_change).setOnClickListener(new ButtonClickHandler(this, 14));
        this.findViewById(R.id.self_voice_group).setOnClickListener(new ButtonClickHandler(this, 0));
        // The countdown view starts hidden, and is shown only on the path below and only when
        // `AppConfig.showCountdown` is set.
        this.titleTextView.setVisibility(View.GONE);
        if (!AppConfig.privacyEnabled || isEqual) {
            this.titleTextView.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            // The start-page countdown runs when privacy is off or the stored value matched, which
            // is the same condition under which the overlay was hidden above.
            CountdownTimerHandler timer = new CountdownTimerHandler(this, 3000L, 1000L, 0);
            timer.start();
        }

        blank();
    }

    @Override
    public final void onDestroy() {
        if (delayedHandler != null) {
            // Dropping every pending message, including the delayed message 1, keeps
            // `delayedHandler` from acting on a destroyed activity.
            delayedHandler.removeCallbacksAndMessages(null);
        }
        if (currentView != null) {
            if (currentView instanceof BaseWebView) {
                // Only the active web view is destroyed.
                x5WebView.destroy();
            } else {
                systemWebViewWrapper.destroy();
            }
        }
        // Unregistering stops EventBus from delivering `message` events to this destroyed
        // instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        blank();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // `StartupApplication.enabled` acts as a one-shot flag: it is cleared at the first back
        // key, so this restore path runs once until something sets it again.
        if (keyCode == KeyEvent.KEYCODE_BACK && StartupApplication.enabled) {
            StartupApplication.enabled = false;
            String configuredOrientation = AppConfig.orientation;
            blank();
            mark("", "");
            if (!"".equals(configuredOrientation)) {
                String orientation = AppConfig.orientation;
                blank();
                TimeUnit.values();
                boolean isPortrait = decodeProtectedString("").equals(orientation);
                this.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Puts back the configured fullscreen state and orientation before any navigation.
            this.setFullscreen(AppConfig.fullscreen);
            if (AppConfig.backNavigation) {
                ViewGroup view = this.currentView;
                if (view instanceof BaseWebView) {
                    if (view != null && this.x5WebView.canGoBack()) {
                        this.x5WebView.goBack();
                        // After stepping back, the nav buttons are re-dimmed to match the new
                        // history; returning true consumes the key so `onBackPressed` does not
                        // also run.
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            this.updateNavButtons();
                        }

                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                if (view != null && this.systemWebViewWrapper.canGoBack()) {
                    this.systemWebViewWrapper.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                        this.updateNavButtons();
                    }

                    return true;
                }

                return super.onKeyDown(keyCode, event);
            }
        }
        // Without the flag, default handling lets the back key reach `onBackPressed`.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A new intent loads its data URL into the existing page instead of creating another
        // activity. `setIntent` is not called, so `getIntent` still returns the original launch
        // intent.
        if (intent != null) {
            if (this.currentView != null) {
                if (intent.getData() != null) {
                    this.loadUrl(intent.getData().toString());
                }
            }
        }
        blank();
    }

    @Override
    public final void onPause() {
        super.onPause();
        blank();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only request code 1 is tracked, and only the first result counts; an empty result
            // array, which happens when the request is interrupted, is treated as denied.
            this.storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        blank();
    }

    @Override
    public final void onResume() {
        super.onResume();
        blank();
    }

    /**
     * Answers each pending upload callback of the active web view type with null, which the web
     * view treats as "nothing selected", then clears them so a new chooser can be opened.
     */
    public final void cancelFileChooser() {
        if (this.currentView instanceof BaseWebView) {
            if (this.uploadCallbackArray != null) {
                this.uploadCallbackArray.onReceiveValue(null);
                this.uploadCallbackArray = null;
            }

            if (this.uploadCallback != null) {
                this.uploadCallback.onReceiveValue(null);
                this.uploadCallback = null;
            }
        } else if (this.uploadCallbackNative != null) {
            this.uploadCallbackNative.onReceiveValue(null);
            this.uploadCallbackNative = null;
        }
        blank();
    }

    public final void setFullscreen(boolean fullscreen) {
        int visibility;
        // Toolbar and navigation bar are toggled only when configured to show; when they are
        // configured off, they stay hidden in both modes.
        if (AppConfig.showToolbar) {
            View toolbar = findViewById(R.id.toolbar);
            visibility = fullscreen ? View.GONE : View.VISIBLE;
            toolbar.setVisibility(visibility);
        }

        if (AppConfig.showNavigationBar) {
            View navigationBar = findViewById(R.id.navigation_bar);
            visibility = fullscreen ? View.GONE : View.VISIBLE;
            navigationBar.setVisibility(visibility);
        }

        findViewById(R.id.progress_horizontal).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        // The mask limits the change to `FLAG_FULLSCREEN`: passing 0 clears it, passing the flag
        // sets it, and all other window flags stay as they are.
        int flagsToSet = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        this.activity.getWindow().setFlags(flagsToSet, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        blank();
    }
}
