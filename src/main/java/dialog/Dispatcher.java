/*
 * Download listener of the X5 web view that starts a new thread running a TaskRunner with code 8
 * and the URL; the user agent, disposition, MIME type and length are not passed on.
 */
package dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser2.BrowserActivity;
import app.tasks.TaskRunner;

/**
 * The X5 web view's download listener: checks the link on a worker thread.
 */
public final class Dispatcher implements DownloadListener {
    public final BrowserActivity browser;

    public Dispatcher(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(new TaskRunner(this, 8, url)).start();
    }
}
