/*
 * Robolectric tests of the WebChromeClient and WebViewClient that BrowserActivity installs on both
 * the X5-backed and the system web view: JS dialogs, permission and geolocation prompts,
 * full-screen custom views, page-finished work, link overriding, the progress bar and mixed
 * content. The ScriptWebView shadow replaces the stock WebView shadow for this class, so every
 * script a view evaluates is kept. Each test builds the activity with start(), which sets
 * AppConfig.x5Enabled first. Static AppConfig values are copied when the instance is built and
 * restored after each test, with activation off before it. The test class itself joins the
 * EventBus only in customViewCycle, to record EventMessage codes.
 */
package app.web2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.browser.EventMessage;
import app.browser2.BrowserActivity;
import app.config.AppConfig;
import app.main.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewClientsTest.ScriptWebView.class)
public class WebViewClientsTest {
    /**
     * JUnit makes a new instance per test, so these hold the values in force before this test
     * changed them.
     */
    private final boolean x5 = AppConfig.x5Enabled, popup = AppConfig.popupEnabled, activation = AppConfig.activationEnabled;
    private final String script = AppConfig.customScript, patterns = AppConfig.internalUrlPatterns;
    /**
     * Codes of the EventMessages received while this test object is subscribed, in arrival order.
     */
    private final List<Object> events = new ArrayList<>();
    private BrowserActivity a;

    /** Keeps every script a web view evaluates (the stock shadow keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        /**
         * Scripts in the order they were evaluated; the callback is never called, so no caller
         * gets a result under this shadow.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String js, ValueCallback<String> callback) {
            scripts.add(js);
        }
    }

    // Other jobs' tests begin behind the activation check: it is off here and restored after.
    @Before
    public void activationOff() {
        AppConfig.activationEnabled = false;
    }

    @After
    public void restore() {
        AppConfig.x5Enabled = x5;
        AppConfig.activationEnabled = activation;
        AppConfig.popupEnabled = popup;
        AppConfig.customScript = script;
        AppConfig.internalUrlPatterns = patterns;
        // Every test calls start(), so a is set; only the last activity built is unregistered
        // here.
        EventBus.getDefault().unregister(a);
        // Only customViewCycle registers the test object, hence the check.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(EventMessage e) {
        events.add(e.code);
    }

    /** Starts the screen with the X5 or the system web view; returns the system view that shows the page. */
    private WebView start(boolean useX5) {
        // Set before the activity is built, so the activity sets up the chosen kind of web view.
        AppConfig.x5Enabled = useX5;
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // For X5 the system WebView behind x5WebView.getView() is returned, so shadowOf works for
        // both kinds.
        return useX5 ? (WebView) a.x5WebView.getView() : a.systemWebViewWrapper;
    }

    private static void click(int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(button).performClick();
        // Drains the main looper so work the click posts has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK then Cancel on a JS confirm, then on a JS alert; Robolectric's JsResult records cancel() itself. */
    private void jsDialogs(boolean useX5) {
        WebView view = start(useX5);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<JsResult> confirmed = new ArrayList<>();
        // Results 0 and 1 go to a confirm, 2 and 3 to an alert; even indexes press OK and odd ones
        // Cancel, so r[0] and r[2] are confirmed while r[1] and r[3] are cancelled.
        JsResult[] r = new JsResult[4];
        for (int i = 0; i < 4; i++) {
            // Confirming a result adds it to confirmed.
            r[i] = new JsResult(confirmed::add);
            // true means the client shows its own dialog and answers the result itself.
            if (i < 2) assertTrue(chrome.onJsConfirm(view, "http://h/", "sure?", r[i]));
            else assertTrue(chrome.onJsAlert(view, "http://h/", "hi", r[i]));
            assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
            click(i % 2 == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        // The order of confirmed follows the order the OK buttons were clicked.
        assertEquals(Arrays.asList(r[0], r[2]), confirmed);
        assertTrue(shadowOf(r[1]).wasCancelled() && shadowOf(r[3]).wasCancelled());
        assertFalse(shadowOf(r[0]).wasCancelled() || shadowOf(r[2]).wasCancelled());
    }

    @Test
    public void x5JsConfirmAndAlertAnswerTheirResult() {
        jsDialogs(true);
    }

    @Test
    public void systemJsConfirmAndAlertAnswerTheirResult() {
        jsDialogs(false);
    }

    /** The hidden strings leave no permission to ask the user for, so both web views grant what the page asks. */
    @Test
    public void pagePermissionRequestsAreGranted() {
        List<String> granted = new ArrayList<>();
        // Only one resource is asked, so each grant is checked by its first element.
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        start(true);
        // The X5 handler is reached through a.x5WebView and takes the X5 PermissionRequest type,
        // not Android's.
        WebChromeHandler x5Chrome = (WebChromeHandler) a.x5WebView.getWebChromeClient();
        x5Chrome.onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://h/"); }
            public String[] getResources() { return asked; }
            public void grant(String[] r) { granted.add("x5:" + r[0]); }
            public void deny() { granted.add("x5 denied"); }
        });
        // The first activity leaves the EventBus before the second is built, since restore()
        // unregisters only the last one.
        EventBus.getDefault().unregister(a);
        WebView system = start(false);
        shadowOf(system).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://h/"); }
            public String[] getResources() { return asked; }
            public void grant(String[] r) { granted.add("system:" + r[0]); }
            public void deny() { granted.add("system denied"); }
        });
        // Each view granted exactly the resource asked, X5 first; a deny would add a "denied"
        // entry and fail the check.
        assertEquals(Arrays.asList("x5:" + asked[0], "system:" + asked[0]), granted);
    }

    @Test
    public void geolocationPromptAllowsOnOkAndOnlyClosesOnCancel() {
        start(true);
        List<String> calls = new ArrayList<>();
        WebChromeHandler chrome = (WebChromeHandler) a.x5WebView.getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("http://h/", (o, allow, retain) -> calls.add(o + allow + retain));
        // the X5 base class allows at once, after the prompt is shown
        assertEquals(1, calls.size());
        click(DialogInterface.BUTTON_POSITIVE);
        // OK adds a second call identical to the one the base class made.
        assertEquals(Arrays.asList("http://h/truetrue", "http://h/truetrue"), calls);
        chrome.onGeolocationPermissionsShowPrompt("http://h/", (o, allow, retain) -> calls.add("again"));
        click(DialogInterface.BUTTON_NEGATIVE);
        // The second prompt's immediate base-class call adds "again"; Cancel only closes the
        // dialog, so the count is 3: two from the first prompt and one from the second.
        assertEquals(3, calls.size());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    private void customViewCycle(boolean useX5) {
        // With popups on, entering full screen also shows the popup menu, which closes by itself
        // within three seconds.
        AppConfig.popupEnabled = true;
        WebView view = start(useX5);
        // The view whose visibility full screen toggles: the X5 wrapper, or the system view
        // itself.
        View web = useX5 ? a.x5WebView : view;
        // Registered after startup, so events holds only what the custom view calls post.
        EventBus.getDefault().register(this);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        View video = new View(a);
        boolean[] hidden = {false};
        View loading = chrome.getVideoLoadingProgressView();
        assertNotNull(loading);
        // The same loading view comes back on each call.
        assertSame(loading, chrome.getVideoLoadingProgressView());
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Entering full screen posts exactly one event, code 332341.
        assertEquals(Arrays.asList(332341), events);
        assertEquals(View.GONE, web.getVisibility());
        // The video is attached straight to the window's decor view.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(a.popupMenu.isShowing());
        // Moves the clock three seconds so the popup's delayed close runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(a.popupMenu.isShowing());

        // Hiding undoes each step: it calls the callback, detaches the video, shows the web view
        // and toolbar, and clears the full-screen flag.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void x5CustomViewGoesFullScreenAndBack() {
        customViewCycle(true);
    }

    @Test
    public void systemCustomViewGoesFullScreenAndBack() {
        customViewCycle(false);
    }

    private void pageFinished(boolean useX5) {
        AppConfig.customScript = "window.k=1";
        WebView view = start(useX5);
        // canGoBack is true and canGoForward stays false, so after page finish back is at 255 and
        // forward at 120.
        shadowOf(view).setCanGoBack(true);
        // Cleared first, so message 0 afterwards can only come from onPageFinished.
        a.delayedHandler.removeMessages(0);
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://h/");
        assertTrue(a.delayedHandler.hasMessages(0));
        assertEquals(255, a.backButton.getImageAlpha());
        assertEquals(120, a.forwardButton.getImageAlpha());
        // The cast works because @Config installs ScriptWebView as WebView's shadow.
        assertTrue(((ScriptWebView) shadowOf(view)).scripts.contains("window.k=1"));
    }

    @Test
    public void x5PageFinishedQueuesMessage0UpdatesButtonsAndRunsScript() {
        pageFinished(true);
    }

    @Test
    public void systemPageFinishedQueuesMessage0UpdatesButtonsAndRunsScript() {
        pageFinished(false);
    }

    @Test
    public void linksOutsideTheInternalPatternsLeaveThePage() {
        AppConfig.internalUrlPatterns = "inside.test";
        WebView view = start(true);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // false lets the view load a URL that matches the pattern; true for one that does not
        // means the client takes that link away from the page.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://inside.test/a"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://outside.test/a"));
    }

    /** The chrome client takes a bar already past 95 on to 100, and the end of that animation hides it. */
    private void progressTo100(boolean useX5) {
        WebView view = start(useX5);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        View web = useX5 ? a.x5WebView : view;
        // Both kinds are set to 95 through their own field: the X5 handler's owner.counter, the
        // system client's host.progress.
        if (useX5) ((WebChromeHandler) a.x5WebView.getWebChromeClient()).owner.counter = 95;
        else ((BrowserChromeClient) chrome).host.progress = 95;
        // Hiding the web view first lets the check below show that the progress callback reveals
        // it.
        web.setVisibility(View.GONE);
        // 70 is below the 95 already reached, yet the bar is hidden at once and later ends at 100.
        chrome.onProgressChanged(view, 70);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Shown again by hand, so the later GONE can only come from the end of the animation.
        a.progressBar.setVisibility(View.VISIBLE);
        // 200 ms of simulated time lets the animation reach 100 and finish.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(100, a.progressBar.getProgress());
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    @Test
    public void x5ProgressReaching100HidesTheBar() {
        progressTo100(true);
    }

    @Test
    public void systemProgressReaching100HidesTheBar() {
        progressTo100(false);
    }

    @Test
    public void x5SecurePagesLoadNoPlainHttpContent() {
        // For X5 these are the settings of the system view behind x5WebView.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, start(true).getSettings().getMixedContentMode());
    }

    @Test
    public void systemSecurePagesLoadNoPlainHttpContent() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, start(false).getSettings().getMixedContentMode());
    }
}
