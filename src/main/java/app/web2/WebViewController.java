/*
 * Sets up a Tencent X5 PagedWebView for the browser activity and animates the progress bar above
 * it. The constructor links a PageClient, a WebChromeHandler and an X5JsBridge to this controller.
 * It then loads the text zoom from shared preferences and saves it back, applies script, storage,
 * cache and zoom settings, and passes extra options to the X5 extension when there is one. The
 * clients are installed last. animateProgress replaces any running progress animation with a new
 * one, kept in progressAnimator.
 */
package app.web2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser2.BrowserActivity;
import app.browser2.StartupApplication;
import app.browser2.StringDecoder;
import app.webview.PagedWebView;
import app.web.PageClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.settings.AppSettings;
import app.settings.DisplaySettings;
import app.config.AppConfig;

public final class WebViewController {

    public View fullscreenContainer;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public View loadingView;
    /**
     * Holds the most recent progress animation so the next animateProgress call can stop it before
     * starting another.
     */
    public ValueAnimator progressAnimator;
    public int counter = 0;
    public final BrowserActivity host;
    public final PagedWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings webSettings;

    public WebViewController(BrowserActivity activity,
                             PagedWebView webView,
                             ProgressBar progressBar,
                             BrowserActivity context) {
        new ArrayList<>();
        // Both clients get this controller before host, webView and progressBar are assigned, so
        // their constructors would see those fields as null.
        PageClient pageClient = new PageClient(1, this);
        WebChromeHandler chromeClient = new WebChromeHandler(this);
        this.host = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        webSettings = webView.getSettings();
        // The bridge is registered below as a JavaScript interface under a name produced by
        // StringDecoder.decode(unwrap(...)), which makes it callable from page scripts.
        X5JsBridge jsBridge = new X5JsBridge(this);
        nothing();
        ignore("",
                "");

        // JavaScript interface
        webView.addJavascriptInterface(jsBridge,
                StringDecoder.decode(unwrap("")));

        // 标记没使用
        int flag = AppSettings.flag;
        webSettings.setBlockNetworkImage(false);

        // Text zoom
        Context ctx = StartupApplication.instance;
        // Preferences are created from the application instance, so a missing instance stops
        // construction with IllegalStateException.
        if (ctx == null) {
            throw new IllegalStateException();
        }
        int textZoom = DisplaySettings.textZoom;
        SharedPreferences prefs = AppConfig.preferences;
        nothing();
        // The shared preferences object is created lazily and stored in AppConfig.preferences, so
        // later readers reuse the same object.
        if (prefs == null) {
            AppConfig.preferences = ctx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        prefs = AppConfig.preferences;
        nothing();
        ignore("", "");
        // The stored zoom overwrites DisplaySettings.textZoom, with the current value as the
        // default. Anything below 50 is reset to 100 and saved; for example, a stored 30 becomes
        // 100.
        if ((DisplaySettings.textZoom = prefs.getInt("", textZoom)) < 50) {
            DisplaySettings.textZoom = 100;
            ctx = StartupApplication.instance;
            if (ctx == null) {
                throw new IllegalStateException();
            }
            textZoom = DisplaySettings.textZoom;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = ctx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit() writes synchronously, so the corrected zoom is on disk before the settings
            // are applied.
            AppConfig.preferences.edit().putInt("", textZoom).commit();
        }
        textZoom = DisplaySettings.textZoom;
        webSettings.setTextZoom(textZoom);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        nothing();
        Executors.defaultThreadFactory();
        // A custom user agent is applied only when it is non-empty; otherwise the view keeps its
        // default agent.
        if(!"".equals(userAgent)) {
            s.setUserAgentString(AppConfig.userAgent);
        }

        int cacheMode;
        // The single flag AppConfig.cacheEnabled controls both the HTTP cache mode and the app
        // cache enabled further down.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        s.setCacheMode(cacheMode);
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        s.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Setting Long.MAX_VALUE removes any practical size cap on the app cache.
        s.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = webView.getContext().getApplicationContext();
        nothing();
        ignore("",
                "");
        // getDir creates the directory if it is missing, so the app cache path and the database
        // path below always point to existing folders.
        s.setAppCachePath(applicationContext.getDir(StringDecoder.decode(unwrap("")),
                Context.MODE_MULTI_PROCESS).getPath());
        Context viewContext = webView.getContext();
        nothing();
        ignore("",
                "");
        s.setDatabasePath(viewContext.getDir(StringDecoder.decode(unwrap("")),
                Context.MODE_MULTI_PROCESS).getPath());
        // Secure pages never load insecure subresources.
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Options go in a Bundle through invokeMiscMethod, and only when the X5 extension exists.
        // The plain system view has none, so it skips this step.
        if(webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            nothing();
            Thread.yield();
            data.putBoolean(StringDecoder.decode(unwrap("")), true);
            nothing();
            ignore("",
                    "");
            data.putBoolean(StringDecoder.decode(unwrap("")), false);
            nothing();
            data.putInt(StringDecoder.decode(unwrap("")), 1);
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            nothing();
            SystemClock.elapsedRealtime();
            extension.invokeMiscMethod(StringDecoder.decode(unwrap("")), data);
        }

        // The extension is fetched again and null-checked, so turning off scrollbar fading is also
        // skipped without X5.
        IX5WebViewExtension extension = webView.getX5WebViewExtension();
        if(extension != null) {
            extension.setScrollBarFadingEnabled(false);
        }

        // Enabling the view and requesting focus several ways lets it take touch and key input as
        // soon as it is shown.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // Progress starts at 0 on a scale of 0 to 100, and the secondary progress is cleared.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // The negative horizontal padding pushes the bar slightly past its bounds on both sides.
        progressBar.setPadding(-5,0,-5,0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached after every setting is in place, so the first page callbacks
        // see the final configuration.
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        nothing();

    }

    public static void ignore(String text1, String text2) {}

    // Base64-decodes the input and takes the second part of the split; returns the input unchanged on failure
    public static String unwrap(String input) {
        String value;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Collections.emptySet();
            String decoded = new String(bytes);
            nothing();
            SystemClock.elapsedRealtime();
            // parts[1] needs at least two pieces. With fewer, the index throws and the catch
            // returns the input unchanged.
            String[] parts = decoded.split("");
            SystemClock.elapsedRealtime();
            value = parts[1];
        }
        catch (Exception e) {
            nothing();
            // Any failure, such as invalid Base64 or a short split, falls back to the original
            // input instead of propagating.
            return input;
        }
        nothing();
        ignore("\\'", "\\'");
        nothing();
        ignore("'", "'");
        // Escaped quotes \' become plain quotes before the remaining replacements run.
        String unescaped = value.replace("\\'", "'");
        Locale.getDefault();
        nothing();
        ignore("", "");
        nothing();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Looper.getMainLooper();
        nothing();
        ignore("", "");
        nothing();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Thread.yield();
        nothing();
        return result;
    }

    public static String nothing() {
        return "";
    }

    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = progressAnimator;
        // The update listeners are removed before cancel, so the old animator cannot push stale
        // values to the bar. Its AnimatorListener is kept and still receives the cancel and end
        // callbacks.
        if (animator != null && animator.isRunning()) {
            // 如果有正在运行的动画，直接取消
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Integer values run from `from` to `to`; for example, (0, 80, 500) moves through 0 to 80
        // over 500 ms.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1,this));
        progressAnimator.addListener(new ProgressAnimatorListener(1,this));
        progressAnimator.setDuration(duration);
        // The DecelerateInterpolator makes the bar move quickly at first and then slow down as it
        // nears the target.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        nothing();
    }
}
