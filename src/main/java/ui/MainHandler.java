/*
 * Main-looper handler that does the browser activity's deferred setup and follow-up work, chosen
 * by message code. Code 1 creates one web view of the configured kind. It wires that view's page
 * client, download listener and long-press handler, then adds it to the activity's layout. Code 0
 * starts a single ClipboardClearTask when clipboard clearing is on. All results go into the
 * activity's public fields, which other code and the tests read afterwards.
 */
package ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.browser.ImageLongPressHandler;
import app.browser.LinkLongPressHandler;
import app.browser2.BrowserActivity;
import app.config.AppConfig;
import app.web.ClipboardClearTask;
import app.web.DownloadStarter;
import app.web.PageClient;
import app.web.WebPageClient;
import app.web2.WebViewConfigurator;
import app.web2.WebViewController;
import app.webview.PagedWebView;
import app.webview.TouchWebView;
import dialog.Dispatcher;

/**
 * The browser screen's delayed work: message 1 builds the web view (X5 or system, as
 * {@link AppConfig#x5Enabled} says) and loads the home page unless the start page shows;
 * message 0 follows a finished page.
 */
public final class MainHandler extends Handler {
    public final BrowserActivity activity;
    /**
     * Null until the first code 0 message arrives with clipboard clearing on; it is never reset
     * here, so later code 0 messages start no second task.
     */
    public ClipboardClearTask clipboardTask;

    public MainHandler(BrowserActivity activity) {
        // Binding to the main looper makes every message and posted task run on the UI thread,
        // whatever thread creates or messages this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.initProgressBar();
            // The flag is read when the message runs, not when it was sent, so a test that changes
            // it before startup changes which view is built.
            if (AppConfig.x5Enabled) {
                activity.x5WebView = new PagedWebView(activity, null);
                activity.currentView = activity.x5WebView;
                new WebViewController(activity, activity.x5WebView, activity.progressBar, activity);
                activity.x5WebView.setWebViewClient(new PageClient(0, activity));
                activity.x5WebView.setDownloadListener(new Dispatcher(activity));
                activity.x5WebView.setOnLongClickListener(new ImageLongPressHandler(activity, activity.x5WebView));
            } else {
                activity.systemWebViewWrapper = new TouchWebView(activity, null);
                activity.currentView = activity.systemWebViewWrapper;
                new WebViewConfigurator(activity, activity.systemWebViewWrapper, activity.progressBar, activity);
                activity.systemWebViewWrapper.setWebViewClient(new WebPageClient(0, activity));
                activity.systemWebViewWrapper.setDownloadListener(new DownloadStarter(activity));
                activity.systemWebViewWrapper.setOnLongClickListener(new LinkLongPressHandler(activity, activity.systemWebViewWrapper));
            }
            // A height of 0 with weight 1 asks a LinearLayout parent to give the web view whatever
            // height its other children leave.
            activity.progressContainer.addView(activity.currentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            // While the start page is showing the load is skipped here; StartFeaturesTest shows
            // the home page loaded only after the countdown hides that container.
            if (activity.bottomContainer.getVisibility() != View.VISIBLE) {
                activity.loadUrlWithDeviceId();
            }
        } else if (msg.what == 0 && AppConfig.clearClipboard && this.clipboardTask == null) {
            this.clipboardTask = new ClipboardClearTask(activity, this, 0);
            post(this.clipboardTask);
        }
    }
}
