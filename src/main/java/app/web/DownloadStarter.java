/*
 * Download listener of the system web view that hands each requested URL to a TaskRunner with code
 * 9 on a new thread, keeping that work off the UI thread; the user agent, disposition, MIME type
 * and length are not passed on.
 */
package app.web;

import android.webkit.DownloadListener;

import app.browser2.BrowserActivity;
import app.tasks.TaskRunner;

/**
 * The system web view's download listener: checks the link on a worker thread.
 */
public final class DownloadStarter implements DownloadListener {
    public final BrowserActivity panel;

    public DownloadStarter(BrowserActivity panel) {
        this.panel = panel;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(new TaskRunner(this, 9, url)).start();
    }
}
