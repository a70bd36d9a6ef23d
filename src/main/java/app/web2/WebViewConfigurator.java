/*
 * Builds and configures a touch web view for the browser activity. The constructor creates the
 * page and chrome clients and a JavaScript bridge, loads the text-zoom setting from shared
 * preferences, applies script, storage, cache, zoom, user-agent and database settings, styles the
 * progress bar, and attaches both clients last. The same instance later holds the custom-view
 * state and drives the progress-bar animation through animateProgress, which replaces any
 * animation still running.
 */
package app.web2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser2.BrowserActivity;
import app.browser2.StartupApplication;
import app.browser2.TextDecoder;
import app.webview.TouchWebView;
import app.web.WebPageClient;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.settings.DisplaySettings;

public final class WebViewConfigurator {
    public final BrowserActivity activity;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final Context context;

    /**
     * customView and customViewCallback are set and cleared together while full-screen content is
     * showing; loadingView is an inflated view kept for reuse.
     */
    public View customView, loadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public WebSettings settings;

    public ValueAnimator progressAnimator;
    /**
     * Starts at 0 and is updated by the progress animation listeners, which receive this instance.
     */
    public int progress = 0;

    public WebViewConfigurator(BrowserActivity activity, TouchWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        // Both clients are created before any field is assigned but only attached at the end of
        // the constructor, after all settings are applied.
        WebPageClient webClient = new WebPageClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        marker();
        ignore("w7zHmsSJx5TFq8SJeDV6dW40akVnOGVZdzdyRWcycGhkbUZmYjJKcXg1akR1c1NEeDViSGxNU0THlMWrxInun4jHmMSL",
                "w7zHmsSJx5TFq8SJeDV6dW40akVnOGVZdzdyRWcycGhkbUZmYjJKcXg1akR1c1NEeDViSGxNU0THlMWrxInun4jHmMSL");
        // The bridge is exposed to page scripts under a name decoded at runtime from the stored
        // string.
        webView.addJavascriptInterface(jsBridge,
                TextDecoder.decodeBase64Value(decodeText("w7zHmsSJx5TFq8SJeDV6dW40akVnOGVZdzdyRWcycGhkbUZmYjJKcXg1akR1c1NEeDViSGxNU0THlMWrxInun4jHmMSL")));
        settings.setBlockNetworkImage(false);
        Context appContext = StartupApplication.instance;
        // The application instance must exist before any web view is configured; otherwise
        // construction fails with IllegalStateException.
        if (appContext == null) throw new IllegalStateException();
        int savedZoom = DisplaySettings.textZoom;
        SharedPreferences preferences = AppConfig.preferences;
        marker();
        Resources.getSystem();
        if (preferences == null) {
            // The preferences file is opened lazily and cached in AppConfig, so later readers
            // share the same instance.
            AppConfig.preferences = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences loadedPreferences = AppConfig.preferences;
        marker();
        Calendar.getInstance();
        // The stored ts value falls back to the current DisplaySettings value when absent.
        // Anything below 50 is treated as invalid: a stored 30 becomes 100, and 100 is written
        // back.
        if ((DisplaySettings.textZoom = loadedPreferences.getInt("ts", savedZoom)) < 50) {
            DisplaySettings.textZoom = 100;
            Context startupContext = StartupApplication.instance;
            if (startupContext == null) throw new IllegalStateException();
            int defaultZoom = DisplaySettings.textZoom;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = startupContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is on disk before the zoom is
            // applied.
            AppConfig.preferences.edit().putInt("ts", defaultZoom).commit();
        }
        int textZoom = DisplaySettings.textZoom;

        settings.setTextZoom(textZoom);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setDisplayZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(false);
        setting.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        marker();
        Parcel.obtain();
        // An empty configured user agent keeps the engine's default string; any other value
        // replaces it.
        if (!"".equals(userAgent)) {
            setting.setUserAgentString(AppConfig.userAgent);
        }

        int cacheMode;
        // The cache flag chooses between normal cache use (LOAD_DEFAULT) and always fetching from
        // the network (LOAD_NO_CACHE).
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        setting.setCacheMode(cacheMode);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        marker();
        Runtime.getRuntime();
        applicationContext.getDir(TextDecoder.decodeBase64Value(decodeText("x5THlMSLx5TFq8SJeDVaaHhJWEhtTU82eElOallXTm9aY2VZdzdyRWc4TzZaTVNGx5TFq8SJYcO5xI0=")),
                Context.MODE_MULTI_PROCESS).getPath();
        Context webContext = webView.getContext();
        marker();
        Executors.defaultThreadFactory();
        String databasePath = webContext.getDir(TextDecoder.decodeBase64Value(decodeText("x5bDucSNx5TFq8SJWmNlY3hJZkhtTU82eElOa1lYUmhZbUZ6WmNlWXc3ckVnMkZreEljPceUxavEiceaZsSP")),
                Context.MODE_MULTI_PROCESS).getPath();
        setting.setDatabasePath(databasePath);
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        setting.setLoadsImagesAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar is reset to 0 of 100 so each progress value maps directly to a percentage.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Attaching the clients last means no page callback can reach them before the settings
        // above are in place.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        marker();
    }

    public static String marker() {
        return "rhcwpjnwk93mfazopd48fz9vf1q9qfir";
    }

    public static void ignore(String first, String second) {}

    // Decodes the Base64 input and returns its second separator-delimited part, unescaped; the input itself on failure.
    public static String decodeText(String input) {
        String result;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            marker();
            ignore("\u01d4\u016b\u0109", "\u01d4\u016b\u0109");
            String[] parts = decoded.split("\u01d4\u016b\u0109");
            Collections.emptyList();
            result = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        System.nanoTime();
        marker();
        Resources.getSystem();
        marker();
        ViewConfiguration.getPressedStateDuration();
        // Quotes are unescaped first, then literal backslash-n becomes a newline, then literal
        // backslash-r is removed.
        String unescaped = result.replace("\\'", "'");
        marker();
        ignore("\\n", "\\n");
        marker();
        Resources.getSystem();
        String withNewlines = unescaped.replace("\\n", "\n");
        Thread.yield();
        marker();
        Locale.getDefault();
        marker();
        ignore("", "");
        String cleaned = withNewlines.replace("\\r", "");
        Thread.yield();
        marker();
        return cleaned;
    }

    /**
     * Animates the progress from one value to another over duration milliseconds with a
     * decelerating curve. For example, 97 to 100 over 100 ms moves fast at first and slows near
     * 100.
     */
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = this.progressAnimator;
        // A running animator has its update listeners removed before it is cancelled, so it cannot
        // write a stale value after the new animation starts.
        if (animator != null && animator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(from, to);
        // Fresh listeners are attached to each new animator; both get this instance, so they
        // update this object's progress state.
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        marker();
    }
}
