/*
 * Handles the WebView's chrome callbacks for a WebViewConfigurator, which holds the state these
 * methods share: the context, WebView, progress bar, cached loading view, and the current
 * full-screen custom view with its callback. onShowCustomView lays a page's full-screen view over
 * the activity's decor view and stores it with its callback, and onHideCustomView later removes
 * it, so the show call must come first. JavaScript alerts and confirms become MessageDialogs,
 * while permission requests go to TaskRunner and file choosers go to BrowserActivity. Page
 * progress decides when the progress bar hides and when the WebView becomes visible.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.MessageDialog;

import app.browser2.StartupApplication;
import app.browser2.BrowserActivity;

import app.browser.EventMessage;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

import app.tasks.TaskRunner;

import java.util.ArrayList;
import java.util.Calendar;

import app.main.R;

public final class BrowserChromeClient extends WebChromeClient {
    public static final int DEFAULT_MODE;
    public final WebViewConfigurator host;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Keeps the configurator whose fields the callbacks below read and update.
     */
    public BrowserChromeClient(WebViewConfigurator configurator) {
        super();
        this.host = configurator;
        new ArrayList();
        marker();
    }

    // Base64-decodes the text and keeps the part after the delimiter, resolving escaped quotes and line breaks.
    public static String decodeText(String encoded) {
        try {
            Calendar.getInstance();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String[] parts = new String(decoded).split("\u01d4\ue7c8\u010d");
            parts[1] = parts[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
            return parts[1];
        }
        catch (Exception err) {
            marker();
            return encoded;
        }
    }

    public static void trace(String operation, String value) {
    }

    public static String marker() {
        return "p617hxfjqhz83stp_vkn8w80yclykgiw4zh";
    }
    
    @Override
    public final View getVideoLoadingProgressView() {
        WebViewConfigurator configurator = this.host;
        // The inflated view is cached on the configurator, so later calls return the same instance
        // and inflate only once.
        if (configurator.loadingView == null) {
            configurator.loadingView = LayoutInflater.from(configurator.context).inflate(R.layout.video_loading, null);
        }
        final View result = configurator.loadingView;
        marker();
        return result;
    }

    @Override
    public final boolean onCreateWindow(final WebView webView, final boolean isDialog, final boolean isUserGesture, final Message message) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stored a view, so there is
        // nothing to undo.
        if (!AppConfig.customViewDisabled) {
            WebViewConfigurator configurator = this.host;
            // A null customView means no view is showing, for example on a second hide call, so
            // returning here avoids removing a missing view or notifying a stale callback.
            if (configurator.customView == null) {
                marker();
                return;
            }
            Context context = configurator.context;
            ((Activity) context).setRequestedOrientation(AppConfig.orientation.equals(decodeText("w7zHmsSPx5Tun4jEjWZhbHNlx5Tun4jEje6fiMWrxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            configurator.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(configurator.customView);
            // The field is cleared before the callback runs, so a repeated hide from inside the
            // callback takes the early return above.
            configurator.customView = null;
            configurator.customViewCallback.onCustomViewHidden();
            // Undoes the GONE that onShowCustomView set on the WebView and restores the configured
            // fullscreen state.
            configurator.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullscreen(AppConfig.fullscreen);
            }
        }
        marker();
    }

    @Override
    public final boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult jsResult) {
        // Returning true tells the WebView the app will finish the JsResult itself, so one of the
        // two listeners must confirm or cancel it; if building the dialog fails, the catch cancels
        // it so the page is not left waiting.
        WebViewConfigurator configurator = this.host;
        try {
            Context ctx = configurator.context;
            MessageDialog dialog = new MessageDialog(ctx);
            dialog.title = ctx.getString(R.string.alert_title);
            dialog.message = message;
            String positiveText = ctx.getString(R.string.dialog_ok);
            // The codes 1 and 0 tell JsResultListener which button it serves; confirm below uses 3
            // and 2 instead.
            JsResultListener positiveListener = new JsResultListener(jsResult, 1);
            dialog.positiveText = positiveText;
            dialog.positiveListener = positiveListener;
            String negativeText = ctx.getString(R.string.dialog_cancel);
            JsResultListener negativeListener = new JsResultListener(jsResult, 0);
            dialog.negativeText = negativeText;
            dialog.negativeListener = negativeListener;
            dialog.show();
        }
        catch (Exception ignored) {
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult jsResult) {
        WebViewConfigurator configurator = this.host;
        // Unlike onJsAlert, there is no try/catch here, so an exception while building the dialog
        // leaves this method and the JsResult is never answered.
        MessageDialog dialog = new MessageDialog(configurator.context);
        Context ctx = configurator.context;
        dialog.title = ctx.getString(R.string.confirm_title);
        dialog.message = message;
        String positiveText = ctx.getString(R.string.dialog_ok);
        JsResultListener positiveListener = new JsResultListener(jsResult, 3);
        dialog.positiveText = positiveText;
        dialog.positiveListener = positiveListener;
        String negativeText = ctx.getString(R.string.dialog_cancel);
        JsResultListener negativeListener = new JsResultListener(jsResult, 2);
        dialog.negativeText = negativeText;
        dialog.negativeListener = negativeListener;
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        ((Activity) this.host.context).runOnUiThread(new TaskRunner(this, 10, request));
        marker();
    }

    @Override
    public final void onProgressChanged(final WebView webView, final int newProgress) {
        WebViewConfigurator configurator = this.host;
        // Example: with a stored progress of 97 and newProgress 45, the bar animates from 97 to
        // 100 and is hidden, but the WebView stays hidden until newProgress reaches 60.
        if (configurator.progress >= 95 && newProgress >= 40) {
            configurator.animateProgress(configurator.progress, 100, 100);
        }
        if (newProgress >= 40 && configurator.progressBar.getVisibility() == View.VISIBLE) {
            configurator.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && configurator.webView.getVisibility() != View.VISIBLE) {
            configurator.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        marker();
    }

    @Override
    public final void onReceivedIcon(final WebView webView, final Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        marker();
    }

    @Override
    public final void onReceivedTitle(final WebView webView, final String title) {
        super.onReceivedTitle(webView, title);
        WebViewConfigurator configurator = this.host;
        // The page title is passed to handleUrlInput only when the configurator has an activity
        // attached.
        BrowserActivity act = configurator.activity;
        if (act != null) {
            act.handleUrlInput(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(final WebView webView, final String url, final boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        marker();
    }
    
    @Override
    public final void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {
        final boolean wasEnabled = StartupApplication.enabled;
        // The event is posted and both StartupApplication flags are set on every call, before the
        // disabled check, so they change even when the view is refused.
        EventBus.getDefault().post(new EventMessage(332341));
        StartupApplication.enabled = true;
        StartupApplication.ready = true;
        WebViewConfigurator cfg = this.host;
        Context context = cfg.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullscreen(true);
        }
        // When disabled, the callback is told the view is hidden at once, but the WebView stays
        // visible and the activity stays fullscreen.
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        }
        else {
            cfg.webView.setVisibility(View.GONE);
            // Only one custom view is kept at a time: a second one is dismissed through its
            // callback, and the early return skips the popup.
            if (cfg.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                marker();
                return;
            }
            // A View may have only one parent, so the view is detached first; otherwise addView
            // would throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cfg.customView = view;
            ((ViewGroup)((Activity)context).getWindow().getDecorView()).addView(cfg.customView, layoutParams);
            // The stored callback is what onHideCustomView notifies after removing the view.
            cfg.customViewCallback = customViewCallback;
        }
        if (AppConfig.popupEnabled) {
            // This cast assumes the context is a BrowserActivity; the popup is anchored to
            // popup_anchor and handed to PopupAutoHider.
            final BrowserActivity browserActivity = (BrowserActivity)context;
            final PopupWindow popupMenu = browserActivity.popupMenu;
            popupMenu.showAsDropDown(browserActivity.findViewById(R.id.popup_anchor));
            new PopupAutoHider(popupMenu).start();
        }
        super.onShowCustomView(view, customViewCallback);
        marker();
    }

    @Override
    public final boolean onShowFileChooser(final WebView webView, final ValueCallback valueCallback, final FileChooserParams fileChooserParams) {
        Context context = this.host.context;
        ((BrowserActivity) context).uploadCallbackNative = valueCallback;
        ((BrowserActivity) context).showOptionsDialog();
        return true;
    }
}
