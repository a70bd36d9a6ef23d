/*
 * Handles page chrome events for an X5 web view by driving the UI state held in a
 * WebViewController. Load progress toggles the progress bar and the web view's visibility, and
 * JavaScript alert and confirm calls become MessageDialog prompts whose buttons settle the
 * JsResult. Full-screen video is shown by moving the engine's view into the activity's decor view
 * and is undone in onHideCustomView; the view and its callback stay on the controller between the
 * two calls. File choosers hand their callbacks to the hosting BrowserActivity, and geolocation
 * and permission requests go to a dialog or a UI-thread task.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.EventMessage;
import app.browser2.BrowserActivity;
import app.browser2.StartupApplication;
import app.browser2.TextDecoder;
import app.main.R;
import app.tasks.TaskRunner;
import app.web.MessageDialog;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Every handler works through owner. The controller's context must be an Activity, and in most
 * paths a BrowserActivity, or the casts below throw ClassCastException.
 */
public final class WebChromeHandler extends WebChromeClient {

    public final WebViewController owner;

    public WebChromeHandler(WebViewController owner) {
        super();
        this.owner = owner;
        new ArrayList<>();
        marker();
    }

    public static void ignore(String first, String second) {}

    public static String marker() {
        return "d8myf_oh3g_bfplegut1yi3hqy33m7w7eodoyhml";
    }

    // Decodes the Base64 input and returns its second separator-delimited part, unescaped; the input itself on failure.
    public static String decodeText(String input) {
        String result;
        try {
            Runtime.getRuntime();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            marker();
            ViewConfiguration.getLongPressTimeout();
            // If the decoded text has no separator, parts has one element, so parts[1] throws. The
            // catch then returns the raw input unchanged.
            String[] parts = decoded.split("\u01da\u00f9\u0103");
            Runtime.getRuntime();
            result = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        marker();
        ignore("\\'", "\\'");
        marker();
        String unescaped = result.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        ignore("\\n", "\\n");
        marker();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        marker();
        SystemClock.elapsedRealtime();
        marker();
        ignore("", "");
        String cleaned = withNewlines.replace("\\r", "");
        Locale.getDefault();
        marker();
        return cleaned;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewController controller = this.owner;
        // The view is inflated once and cached on the controller, so every later call returns the
        // same instance.
        if (controller.loadingView == null) {
            controller.loadingView = LayoutInflater.from(controller.context).inflate(R.layout.ag, null);
        }
        View progressView = controller.loadingView;
        marker();
        return progressView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewController controller = this.owner;
        int progress = controller.counter;
        // Both values must pass their thresholds. A counter of 97 with an engine progress of 45
        // animates the bar from 97 to 100 over 100 ms, while a counter of 90 does nothing here.
        if (progress >= 95 && newProgress >= 40) {
            controller.animateProgress(progress, 100, 100);
        }

        // At 40 percent or more the separate progress bar is hidden. The web view itself stays
        // hidden until 60 percent, so the page is revealed only once it is mostly loaded.
        if (newProgress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        marker();
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap rawIcon) {
        super.onReceivedIcon(view, rawIcon);
        marker();
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The title and button labels come from app resources, and the dialog is built on the
        // controller's context.
        MessageDialog dialog = new MessageDialog(this.owner.context);
        Context context = this.owner.context;
        dialog.title = context.getString(R.string.av);
        dialog.message = message;
        String positiveText = context.getString(R.string.ak);
        // Each button gets its own JsResultListener over the same result, told apart only by the
        // integer passed in: 3 for positive and 2 for negative here, and 1 and 0 in onJsAlert.
        JsResultListener positiveListener = new JsResultListener(result, 3);
        dialog.positiveText = positiveText;
        dialog.positiveListener = positiveListener;
        String negativeText = context.getString(R.string.ai);
        JsResultListener negativeListener = new JsResultListener(result, 2);
        dialog.negativeText = negativeText;
        dialog.negativeListener = negativeListener;
        dialog.show();
        // Returning true tells the engine the dialog is handled here, so the page stays blocked
        // until a listener settles result.
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Context ownerContext;
        try {
            ownerContext = this.owner.context;
        } catch (Exception e) {
            // If the context cannot be read, the handler returns at once and result is never
            // settled.
            return true;
        }

        Context context = this.owner.context;
        try {
            MessageDialog messageDialog = new MessageDialog(ownerContext);
            messageDialog.title = context.getString(R.string.au);
            messageDialog.message = message;
            String positiveText = context.getString(R.string.ak);
            JsResultListener positiveListener = new JsResultListener(result, 1);
            messageDialog.positiveText = positiveText;
            messageDialog.positiveListener = positiveListener;
            String negativeText = context.getString(R.string.ai);
            JsResultListener negativeListener = new JsResultListener(result, 0);
            messageDialog.negativeText = negativeText;
            messageDialog.negativeListener = negativeListener;
            messageDialog.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the result is cancelled so the page's
            // script is not left waiting.
            result.cancel();
            return true;
        }

        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        BrowserActivity browserActivity = (BrowserActivity) this.owner.context;
        // The older single-callback entry point stores its callback in uploadCallback.
        // onShowFileChooser uses the separate uploadCallbackArray field, so the activity can tell
        // which callback form to complete after showOptionsDialog.
        browserActivity.uploadCallback = valueCallback;
        browserActivity.showOptionsDialog();
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        BrowserActivity browserActivity = (BrowserActivity) this.owner.context;
        browserActivity.uploadCallbackArray = valueCallback;
        browserActivity.showOptionsDialog();
        // Returning true claims the request; the activity is then responsible for invoking the
        // stored callback.
        return true;
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // The event code and the two StartupApplication flags are set before any branch, so they
        // change even when the custom view is refused.
        EventBus.getDefault().post(new EventMessage(332341));
        StartupApplication.enabled = true;
        StartupApplication.ready = true;
        WebViewController controller = this.owner;
        Context context = controller.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullscreen(true);
        }

        boolean customViewDisabled = AppConfig.customViewDisabled;
        Context ownerContext = controller.context;
        if (customViewDisabled) {
            // When custom views are disabled by config, the engine is told at once that the view
            // is hidden, so it never appears.
            customViewCallback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            // If a custom view is already showing, the new one is refused through its own callback
            // and the existing one stays. The early return also skips the popup below.
            if (controller.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                marker();
                return;
            }

            // A View can have only one parent, so it is detached first; otherwise addView would
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            controller.customView = view;
            ((ViewGroup) ((Activity) ownerContext).getWindow().getDecorView()).addView(controller.customView, layoutParams);
            // The callback is stored together with customView because onHideCustomView calls it
            // after removing the view.
            controller.customViewCallback = customViewCallback;
        }

        if (AppConfig.popupEnabled) {
            BrowserActivity browserActivity = (BrowserActivity) ownerContext;
            PopupWindow popupWindow = browserActivity.popupMenu;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.dm));
            // The popup menu is anchored below the R.id.dm view and handed to PopupAutoHider once
            // shown.
            new PopupAutoHider(popupWindow).start();
        }

        super.onShowCustomView(view, customViewCallback);
        marker();
    }

    @Override
    public final void onHideCustomView() {
        if (!AppConfig.customViewDisabled) {
            WebViewController controller = this.owner;
            // A hide with no stored view, such as a second hide or one refused in
            // onShowCustomView, returns without touching orientation or the callback.
            if (controller.customView == null) {
                marker();
                return;
            }
            Context context = controller.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            marker();
            Collections.emptySet();
            // Orientation becomes landscape only when the configured value equals the decoded
            // string; any other value, including an empty one, selects portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeText("ZMO6xI3HmsO5xINmYWxzZceaw7nEg8O6ZMSN")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            controller.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(controller.customView);
            controller.customView = null;
            // The order matters: the view is removed and the field cleared before the engine's
            // callback runs, so a show triggered from that callback finds customView null and is
            // accepted.
            controller.customViewCallback.onCustomViewHidden();
            controller.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullscreen(AppConfig.fullscreen);
            }
        }
        marker();
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewController controller = this.owner;
        marker();
        ignore("YceUxIXHmsO5xINaY2VZeEkvSG1NTzZ4SVBudlpIbnE1a2d4NWpEdXNTRFlzZWN4SkU9x5rDucSDw7zFq8SF",
                "YceUxIXHmsO5xINaY2VZeEkvSG1NTzZ4SVBudlpIbnE1a2d4NWpEdXNTRFlzZWN4SkU9x5rDucSDw7zFq8SF");
        String key = TextDecoder.decodeBase64Value(decodeText("YceUxIXHmsO5xINaY2VZeEkvSG1NTzZ4SVBudlpIbnE1a2d4NWpEdXNTRFlzZWN4SkU9x5rDucSDw7zFq8SF"));
        try {
            MessageDialog dialog = new MessageDialog(controller.context);
            dialog.title = controller.context.getString(R.string.au);
            // The message is a decoded prefix, the host of the page's current URL, then a decoded
            // suffix. A null or malformed URL makes new URL throw, and the catch skips the dialog
            // entirely.
            StringBuilder builder = new StringBuilder(key).append(new URL(controller.webView.getUrl()).getHost());
            marker();
            ignore("w7nun4jEh8eaw7nEg3g1ckhuTVNSeDVqRHVzU0RJT2l2dCtheGd1YUNxT2VhaE9TOWplZTlydVMvb2VhQnI4ZVl3N3JFZzhPNVljU1THmsO5xINhYcSH",
                    "w7nun4jEh8eaw7nEg3g1ckhuTVNSeDVqRHVzU0RJT2l2dCtheGd1YUNxT2VhaE9TOWplZTlydVMvb2VhQnI4ZVl3N3JFZzhPNVljU1THmsO5xINhYcSH");
            dialog.message = builder.append(TextDecoder.decodeBase64Value(decodeText("w7nun4jEh8eaw7nEg3g1ckhuTVNSeDVqRHVzU0RJT2l2dCtheGd1YUNxT2VhaE9TOWplZTlydVMvb2VhQnI4ZVl3N3JFZzhPNVljU1THmsO5xINhYcSH")))
                    .toString();
            marker();
            ignore("7p+IZsSJx5rDucSDWXNPNXhKUEhtTU82eElQbGtJem1oSS9IbU1PNnhJUER1bVhFbFE9Pceaw7nEg8O5x5bEiQ==",
                    "7p+IZsSJx5rDucSDWXNPNXhKUEhtTU82eElQbGtJem1oSS9IbU1PNnhJUER1bVhFbFE9Pceaw7nEg8O5x5bEiQ==");
            String positiveText = TextDecoder.decodeBase64Value(decodeText("7p+IZsSJx5rDucSDWXNPNXhKUEhtTU82eElQbGtJem1oSS9IbU1PNnhJUER1bVhFbFE9Pceaw7nEg8O5x5bEiQ=="));
            // Only the positive listener receives callback and origin, so it is the one able to
            // answer the engine's geolocation request.
            DialogCancelListener positiveListener = new DialogCancelListener(this, callback, origin);
            dialog.positiveText = positiveText;
            dialog.positiveListener = positiveListener;
            marker();
            SystemClock.uptimeMillis();
            String negativeText = TextDecoder.decodeBase64Value(decodeText("w7ljxIvHmsO5xIN4YXRteElISG1NTzZ4SVBtaTVMbnU1M0htTU82eElQSGxtYkVndz09x5rDucSDZsO5xIs="));
            NegativeClickListener negativeListener = new NegativeClickListener(0, this);
            dialog.negativeText = negativeText;
            dialog.negativeListener = negativeListener;
            dialog.show();
        } catch (Exception e) {
        }

        // The base-class prompt runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity host = this.owner.host;
        if (host != null) {
            // The page title, not its URL, is passed to handleUrlInput, and only while a host
            // activity is attached.
            host.handleUrlInput(title);
        }

        marker();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) this.owner.context).runOnUiThread(new TaskRunner(this, 11, permissionRequest));
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

}
