/*
 * Runnable that passes its activity and URL to BrowserUtils.bindControls when run, so it can be
 * posted to the UI thread; the browser and mode fields are stored but not read.
 */
package async;

import android.app.Activity;

import app.browser.BrowserUtils;
import app.browser2.BrowserActivity;

/**
 * Shows the download bar for a link (mode 3), which starts its download.
 */
public final class ShowRunnable implements Runnable {
    public final BrowserActivity browser;
    public final Activity activity;
    public final String url;
    public final int mode;

    public ShowRunnable(BrowserActivity browser, Activity activity, String url, int mode) {
        this.browser = browser;
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        BrowserUtils.bindControls(this.activity, this.url);
    }
}
