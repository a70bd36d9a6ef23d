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
    public ClipboardClearTask clipboardTask;

    public MainHandler(BrowserActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BrowserActivity a = this.activity;
        if (msg.what == 1) {
            a.initProgressBar();
            if (AppConfig.x5Enabled) {
                a.x5WebView = new PagedWebView(a, null);
                a.currentView = a.x5WebView;
                new WebViewController(a, a.x5WebView, a.progressBar, a);
                a.x5WebView.setWebViewClient(new PageClient(0, a));
                a.x5WebView.setDownloadListener(new Dispatcher(a));
                a.x5WebView.setOnLongClickListener(new ImageLongPressHandler(a, a.x5WebView));
            } else {
                a.systemWebViewWrapper = new TouchWebView(a, null);
                a.currentView = a.systemWebViewWrapper;
                new WebViewConfigurator(a, a.systemWebViewWrapper, a.progressBar, a);
                a.systemWebViewWrapper.setWebViewClient(new WebPageClient(0, a));
                a.systemWebViewWrapper.setDownloadListener(new DownloadStarter(a));
                a.systemWebViewWrapper.setOnLongClickListener(new LinkLongPressHandler(a, a.systemWebViewWrapper));
            }
            a.progressContainer.addView(a.currentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            if (a.bottomContainer.getVisibility() != View.VISIBLE) {
                a.loadUrlWithDeviceId();
            }
        } else if (msg.what == 0 && AppConfig.clearClipboard && this.clipboardTask == null) {
            this.clipboardTask = new ClipboardClearTask(a, this, 0);
            post(this.clipboardTask);
        }
    }
}
