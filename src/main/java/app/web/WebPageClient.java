/*
 * Handles navigation, page-lifecycle and error callbacks of a WebView for one of two owners chosen
 * by the mode. The browser owner keeps whitelisted links in the view or sends them to an external
 * browser or an intent handler, and runs configured scripts in each finished page. The
 * configurator owner filters links by scheme prefix and either hands them to another activity
 * through an Intent or loads them with an animated progress bar. On page start and finish it
 * reports the URL or title back to the configurator's activity. Both owners share the target
 * field, so its type must agree with the mode.
 */
package app.web;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.browser2.BrowserActivity;
import app.browser2.TextDecoder;
import app.config.AppConfig;
import app.web2.WebViewConfigurator;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WebPageClient extends WebViewClient {
    /**
     * Cast without any check to BrowserActivity or WebViewConfigurator, depending on the mode. If
     * the two disagree, the first callback that casts it throws ClassCastException.
     */
    public final Object target;

    /**
     * Some callbacks test for 0 and others for 1, with everything else taking the default branch.
     * A value other than 0 or 1 therefore casts the target to WebViewConfigurator in the two
     * callbacks that test for 0, yet gets superclass behaviour in those that test for 1.
     */
    public final int mode;

    public WebPageClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        constantTag();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (mode) {
            case 0:
                BrowserActivity browser = (BrowserActivity) target;
                // Lower-casing makes the whitelist test case-insensitive. URLs that fail the test
                // go to the intent handler instead of loading.
                if (BrowserActivity.isWhitelistedUrl(browser, url.toLowerCase())) {
                    String patterns = AppConfig.internalUrlPatterns;
                    constantTag();
                    Collections.emptyList();
                    // An empty pattern list skips filtering, so a whitelisted URL reaches the
                    // return false below and loads in place.
                    if (!patterns.equals("")) {
                        constantTag();
                        logPair(",", ",");
                        for (String whitelistMatch : AppConfig.internalUrlPatterns.split(",")) {
                            if (url.toLowerCase().contains(whitelistMatch.toLowerCase())) {
                                return false;
                            }
                        }

                        BrowserActivity.openInBrowser(browser.activity, url);
                        return true;
                    }
                } else {
                    BrowserActivity.openIntentUrl(browser, url);
                    return true;
                }
                return false;
            default:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                // URLs matching none of the checked prefixes are blocked; matching ones go to another activity.
                loadInWebView:
                {
                    Uri uri;
                    boolean startsWithFirstScheme;
                    try {
                        constantTag();
                        Thread.currentThread();
                        // The first two decoded prefixes, ftp URLs, URLs without a scheme and any
                        // exception in this block all break out to the progress-bar path below, so
                        // those URLs load in this WebView.
                        if (url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                            break loadInWebView;
                        }
                        constantTag();
                        ViewConfiguration.getLongPressTimeout();
                        if (url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                            break loadInWebView;
                        }
                        constantTag();
                        logPair("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        // Kept for the Intent built further down.
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        constantTag();
                        Runtime.getRuntime();
                        // Saved so that a URL with this prefix skips the whole nested chain and
                        // goes straight to the Intent.
                        startsWithFirstScheme = url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    constantTag();
                    logPair("", "");
                    String lastScheme = TextDecoder.decodeBase64Value(decodeBase64Text(""));
                    try {
                        // The chain returns true, with nothing loaded or started, only when every
                        // nested prefix test fails. Any test that passes falls through to starting
                        // the Intent.
                        if (!startsWithFirstScheme) {
                            constantTag();
                            logPair("", "");
                            if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                                constantTag();
                                logPair("", "");
                                if (!url.startsWith("")) {
                                    constantTag();
                                    logPair("", "");
                                    if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                                        constantTag();
                                        Resources.getSystem();
                                        if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                                            constantTag();
                                            System.nanoTime();
                                            if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                                                constantTag();
                                                logPair("", "");
                                                if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                                                    constantTag();
                                                    Runtime.getRuntime();
                                                    if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))
                                                            && !url.startsWith(lastScheme)) {
                                                        constantTag();
                                                        logPair("", "");
                                                        if (!url.startsWith(TextDecoder.decodeBase64Value(decodeBase64Text("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        url.startsWith(lastScheme);
                        constantTag();
                        Collections.emptySet();
                        // A decoded action plus the parsed uri form the Intent, started from the
                        // configurator's context. If resolving or starting it throws, the catch
                        // drops to the in-view load.
                        String action = TextDecoder.decodeBase64Value(decodeBase64Text(""));
                        Intent intent = new Intent(action, uri);
                        configurator.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // falls back to loading the URL in the web view
                    }
                }

                // Resets progress before the WebView loads: the bar shows at 0 and animateProgress
                // runs from 0 toward 95 with 400 as its last argument. onPageFinished hides the
                // bar rather than filling it.
                configurator.progress = 0;
                ProgressBar progressBar = configurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // Both modes fall back to the default error handling; the switch changes nothing here.
        switch (mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                constantTag();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                constantTag();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // Mode 1 cancels the load on any certificate error. Other modes use the superclass
                // handler.
                handler.cancel();
                constantTag();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                constantTag();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                final BrowserActivity browser = (BrowserActivity) target;
                // Every finished page queues another message 0 on the activity's handler, to
                // arrive 5000 ms later.
                browser.delayedHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK is the API level as a string. Parsing it restricts the
                // navigation-button refresh to Jelly Bean (API 16) and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browser.updateNavButtons();
                }

                constantTag();
                logPair("", "");
                // Scripts are issued in a fixed order: the configured custom script, then the
                // decoded script unless injection is disabled, then a script joined from three
                // decoded parts.
                if (!"".equals(AppConfig.customScript)) {
                    browser.systemWebViewWrapper.evaluateJavascript(AppConfig.customScript, null);
                }

                if (!(AppConfig.injectionDisabled)) {
                    constantTag();
                    Looper.getMainLooper();
                    browser.systemWebViewWrapper.evaluateJavascript((TextDecoder.decodeBase64Value(decodeBase64Text(""))), null);
                }

                constantTag();
                logPair("", "");
                // The middle part is included only when extraScriptEnabled is set; otherwise the
                // outer two parts are joined directly.
                browser.systemWebViewWrapper.evaluateJavascript(
                    (TextDecoder.decodeBase64Value(decodeBase64Text("")))
                        + (AppConfig.extraScriptEnabled ? (TextDecoder.decodeBase64Value(decodeBase64Text(""))) : "")
                        + (TextDecoder.decodeBase64Value(decodeBase64Text(""))), null);
                constantTag();
                break;
            default:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                // Hides the progress bar and shows the web view. The page title goes to the
                // configurator's activity only when one is attached.
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);
                if (configurator.activity != null) {
                    configurator.activity.handleUrlInput(view.getTitle());
                }

                super.onPageFinished(view, url);
                constantTag();
                break;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Mode 1 reports the starting URL to the activity instead of calling the superclass. Other
        // modes get the default behaviour.
        switch (mode) {
            case 1:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                if (configurator.activity != null) {
                    configurator.activity.handleUrlInput(url);
                }

                constantTag();
                break;
            default:
                super.onPageStarted(view, url, favicon);
                constantTag();
                break;
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 1:
                super.onLoadResource(view, url);
                constantTag();
                break;
            default:
                super.onLoadResource(view, url);
                constantTag();
                break;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Mode 1 returns null for every request, which lets the WebView fetch it normally. Other
        // modes return whatever the superclass gives.
        switch (mode) {
            case 1:
                constantTag();
                break;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                constantTag();
                return response;
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 sends the request's URL through the String overload, so its prefix filtering and
        // progress handling apply here as well. Other modes use the superclass implementation.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    public static String constantTag() {
        return "";
    }

    public static void logPair(String value1, String value2) {}

    // Decodes the Base64 text and unescapes it; returns the input unchanged if decoding fails.
    public static String decodeBase64Text(String text) {
        String value;
        try {
            TimeUnit.values();
            // Invalid Base64 or a decoded text too short to have element 1 ends in the catch,
            // which returns the input as given.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            constantTag();
            SystemClock.uptimeMillis();
            String[] parts = decoded.split("");
            Collections.emptySet();
            value = parts[1];
        } catch (Exception e) {
            constantTag();
            return text;
        }
        Runtime.getRuntime();
        constantTag();
        constantTag();
        // Escaped single quotes are restored before the newline and carriage-return steps.
        String unquoted = value.replace("\\'", "'");
        Resources.getSystem();
        constantTag();
        logPair("", "");
        constantTag();
        Locale.getDefault();
        String withNewlines = unquoted.replace("", "\n");
        Locale.getDefault();
        constantTag();
        Collections.emptySet();
        constantTag();
        logPair("", "");
        String result = withNewlines.replace("", "");
        Executors.defaultThreadFactory();
        constantTag();
        return result;
    }
}
