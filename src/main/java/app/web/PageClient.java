/*
 * Adapts an X5 WebView client to one of two owners, chosen by type and cast from owner on each
 * callback. When a page finishes, a BrowserActivity owner gets a toolbar colour sampled from the
 * page if none is configured, a delayed handler message, refreshed navigation buttons and several
 * evaluated scripts. A WebViewController owner instead hides its progress bar and passes the page
 * title to its host. URL loading is routed by whitelist and comma-separated patterns for the
 * activity, and by decoded URL prefixes for the controller. Settings are read from static
 * AppConfig fields on every call, so changes take effect on the next event.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.config.AppConfig;
import app.web2.WebViewController;

import java.util.Calendar;

import app.settings.DisplaySettings;

/**
 * Callbacks branch on type, some with case 0 and some with case 1, and then cast owner to match,
 * so a type and owner that do not agree throw ClassCastException at the first callback that casts.
 */
public final class PageClient extends WebViewClient {
    // 0: owner is a BrowserActivity; otherwise owner is a WebViewController
    public final int type;

    /**
     * Kept as Object and cast wherever it is used; it is never null-checked, so a null owner fails
     * when first dereferenced.
     */
    public final Object owner;

    public PageClient(int type, Object owner) {
        this.type = type;
        this.owner = owner;
        emptyString();
    }

    // Base64-decodes an obfuscated string and extracts its payload; returns the input unchanged on failure
    public static String decodePayload(String str) {
        String payload;
        try {
            Looper.getMainLooper();
            // With Base64.DEFAULT, malformed input throws IllegalArgumentException, which the
            // catch below turns into returning str itself.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            System.currentTimeMillis();
            String strDecodeBase64 = new String(bytes);
            emptyString();
            consume("", "");
            String[] parts = strDecodeBase64.split("");
            VelocityTracker.obtain();
            // Needs at least two elements from the split; a shorter result throws
            // ArrayIndexOutOfBoundsException, which is caught, so the caller receives its argument
            // back undecoded.
            payload = parts[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        Calendar.getInstance();
        emptyString();
        SystemClock.uptimeMillis();
        emptyString();
        consume("'", "'");
        // Turns each backslash-quote pair into a bare quote; this and the later replacements run
        // outside the try, so they are not covered by the fallback.
        String unescaped = payload.replace("\\'", "'");
        emptyString();
        consume("", "");
        emptyString();
        Parcel.obtain();
        String withBreaks = unescaped.replace("", "\n");
        System.currentTimeMillis();
        emptyString();
        consume("", "");
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        String result = withBreaks.replace("", "");
        Thread.currentThread();
        emptyString();
        return result;
    }

    public static String emptyString() {
        return "";
    }

    // Intentionally does nothing
    public static void consume(String first, String second) {}

    /**
     * Both branches call super identically, so type makes no difference for resource loads.
     */
    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onLoadResource(WebView webView, String url) {
        switch (this.type) {
            case 1:
                super.onLoadResource(webView, url);
                emptyString();
                return;
            default:
                super.onLoadResource(webView, url);
                emptyString();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        switch (this.type) {
            case 0: {
                super.onPageFinished(webView, url);
                // An empty barColor means no colour is configured, which triggers sampling from
                // the page.
                String barColor = AppConfig.barColor;
                emptyString();
                Thread.currentThread();
                String extraScript = "";
                // Without a configured color, sample it from the rendered page
                if ("".equals(barColor)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        // Reads the pixel at x=100, y=3 near the top edge; getPixel throws
                        // IllegalArgumentException on a bitmap narrower than 101 or shorter than 4
                        // pixels.
                        int pixel = drawingCache.getPixel(100, 3);
                        DisplaySettings.applyColor((BrowserActivity) this.owner, pixel);
                    }
                }
                final BrowserActivity browserActivity = (BrowserActivity) this.owner;
                // Each finished page queues another message with what=0 after 5000 ms, so several
                // loads within five seconds leave several messages pending.
                browserActivity.delayedHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string; on levels below JELLY_BEAN (16)
                // the navigation buttons are not refreshed here.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                // The custom script is evaluated before the decoded scripts below, and the null
                // callback discards its result.
                if (!"".equals(AppConfig.customScript)) {
                    browserActivity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.injectionDisabled) {
                    WebView x5WebView = browserActivity.x5WebView;
                    emptyString();
                    ViewConfiguration.getLongPressTimeout();
                    x5WebView.evaluateJavascript(StringDecoder.decode(decodePayload("")), null);
                }
                WebView x5WebView = browserActivity.x5WebView;
                emptyString();
                consume("", "");
                // The final script is built as the decoded base, then the optional extra script,
                // then a decoded trailer, and evaluated as one string, so the extra part always
                // sits between the other two.
                String script = StringDecoder.decode(decodePayload(""));
                StringBuilder builder = new StringBuilder(script);
                if (AppConfig.extraScriptEnabled) {
                    emptyString();
                    SystemClock.uptimeMillis();
                    extraScript = StringDecoder.decode(decodePayload(""));
                }
                StringBuilder withExtra = builder.append(extraScript);
                emptyString();
                System.currentTimeMillis();
                x5WebView.evaluateJavascript(withExtra.append(StringDecoder.decode(decodePayload("")))
                        .toString(), null);
                emptyString();
                return;
            }
            default: {
                // Non-zero types: the progress bar shown in shouldOverrideUrlLoading is hidden
                // again and the web view made visible.
                WebViewController webViewController = (WebViewController) this.owner;
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                BrowserActivity browserActivity = webViewController.host;
                // A controller without a host still finishes loading; only the title report is
                // skipped. Here the title is reported, while onPageStarted reports the URL.
                if (browserActivity != null) {
                    browserActivity.handleUrlInput(webView.getTitle());
                }
                // Unlike the type 0 branch, super runs last, after the views have been updated.
                super.onPageFinished(webView, url);
                emptyString();
                return;
            }
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.type) {
            // Type 1 does not call super; it only reports the starting URL to the host, if any.
            case 1:
                WebViewController webViewController = (WebViewController) this.owner;
                BrowserActivity browserActivity = webViewController.host;
                if (browserActivity != null) {
                    browserActivity.handleUrlInput(url);
                }
                emptyString();
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                emptyString();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.type) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.type) {
            case 1:
                // Type 1 cancels every SSL error, so such pages stop loading; other types use the
                // default handling.
                sslErrorHandler.cancel();
                emptyString();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.type) {
            // Returning null makes the WebView fetch every resource itself without consulting
            // super.
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                emptyString();
                return response;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.type) {
            case 1:
                // Type 1 turns the request into its URL string so both overloads share the prefix
                // routing below; other types leave the request form to super.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.type) {
            case 0: {
                // The lowercased URL is used only for the whitelist check; openIntentUrl receives
                // the original spelling.
                String lowerCase = url.toLowerCase();
                BrowserActivity browser = (BrowserActivity) this.owner;
                if (!BrowserActivity.isWhitelistedUrl(browser, lowerCase)) {
                    BrowserActivity.openIntentUrl(browser, url);
                    return true;
                }
                String patterns = AppConfig.internalUrlPatterns;
                emptyString();
                Looper.getMainLooper();
                // An empty pattern list turns off the internal-only check and the URL loads in the
                // WebView.
                if (!patterns.equals("")) {
                    String patternList = AppConfig.internalUrlPatterns;
                    emptyString();
                    consume(",", ",");
                    boolean external = true;
                    for (String pattern : patternList.split(",")) {
                        if (url.toLowerCase().contains(pattern.toLowerCase())) {
                            external = false;
                        }
                    }
                    if (external) {
                        BrowserActivity.openInBrowser(browser.activity, url);
                        return true;
                    }
                }
                return false;
            }
            default: {
                // Breaking out of this block loads the URL inside the page
                loadInPage: {
                    Uri uri;
                    boolean matchesFirstPrefix;
                    try {
                        emptyString();
                        consume("", "");
                        if (url.startsWith(StringDecoder.decode(decodePayload("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        Runtime.getRuntime();
                        if (url.startsWith(StringDecoder.decode(decodePayload("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        consume("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        // A URL with no scheme, such as a relative path, loads in the page.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        emptyString();
                        System.nanoTime();
                        matchesFirstPrefix = url.startsWith(StringDecoder.decode(decodePayload("")));
                    } catch (Exception e) {
                        break loadInPage;
                    }
                    emptyString();
                    consume("", "");
                    // Decoded once because the chain below tests it twice.
                    String lastPrefix = StringDecoder.decode(decodePayload(""));
                    try {
                        // A URL that matches none of the nested prefixes is consumed without
                        // loading or launching anything; a match at any level falls through to the
                        // intent launch.
                        if (!matchesFirstPrefix) {
                            emptyString();
                            consume("", "");
                            if (!url.startsWith(StringDecoder.decode(decodePayload("")))) {
                                emptyString();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    ViewConfiguration.getPressedStateDuration();
                                    if (!url.startsWith(StringDecoder.decode(decodePayload("")))) {
                                        emptyString();
                                        SystemClock.uptimeMillis();
                                        if (!url.startsWith(StringDecoder.decode(decodePayload("")))) {
                                            emptyString();
                                            ViewConfiguration.getPressedStateDuration();
                                            if (!url.startsWith(StringDecoder.decode(decodePayload("")))) {
                                                emptyString();
                                                Parcel.obtain();
                                                if (!url.startsWith(StringDecoder.decode(decodePayload("")))) {
                                                    emptyString();
                                                    if (!url.startsWith(StringDecoder.decode(decodePayload("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        emptyString();
                                                        System.nanoTime();
                                                        if (!url.startsWith(StringDecoder.decode(decodePayload("")))) {
                                                            // Unknown scheme: consume without loading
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
                        url.startsWith(lastPrefix);
                        emptyString();
                        consume("", "");
                        // The Intent pairs a decoded action with the parsed URI; if startActivity
                        // throws, for example ActivityNotFoundException, the catch sends the URL
                        // to the in-page load instead.
                        String action = StringDecoder.decode(decodePayload(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewController) this.owner).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the page
                    }
                }
                // Resets the controller's counter and progress bar to zero and shows it before the
                // load begins; onPageFinished hides it again.
                WebViewController webViewController = (WebViewController) this.owner;
                webViewController.counter = 0;
                webViewController.progressBar.setProgress(0);
                webViewController.progressBar.setVisibility(View.VISIBLE);
                webViewController.animateProgress(0, 95, 400);
                // false lets the WebView load the URL itself.
                return false;
            }
        }
    }
}
