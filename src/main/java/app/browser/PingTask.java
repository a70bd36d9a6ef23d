/*
 * Runnable that sends one GET to a URL, reads the whole body into memory and, when showResponse is
 * set, shows it as text through BrowserUtils.showMessage. run does blocking network I/O, so the
 * thread it runs on is left to the caller.
 */
package app.browser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.browser2.BrowserActivity;

/**
 * Requests the ping URL once at start; shows the answer when asked to.
 */
public final class PingTask implements Runnable {
    public final BrowserActivity activity;
    public final String url;
    public final boolean showResponse;

    public PingTask(BrowserActivity activity, String url, boolean showResponse) {
        this.activity = activity;
        this.url = url;
        this.showResponse = showResponse;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            // Both timeouts are 5 seconds; exceeding either throws into the catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; each pass copies only the n bytes actually
            // read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            if (this.showResponse) {
                // The body is decoded as UTF-8 whatever charset the server declares.
                BrowserUtils.showMessage(this.activity, body.toString("UTF-8"));
            }
        } catch (Exception e) {
            // Any failure, including the exception getInputStream throws for a status of 400 or
            // above, is only logged and nothing is shown.
            e.printStackTrace();
        }
    }
}
