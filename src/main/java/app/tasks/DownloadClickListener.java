/*
 * On click, creates a TransferProgressCallback bound to this listener, reports the pending state
 * and runs transfer on a new thread. transfer picks a file name, streams the URL into the public
 * Downloads folder and reports each step. onPending runs on the clicking thread and onStarted and
 * onConnected on the worker. Progress, completion and warnings are posted to the UI thread.
 */
package app.tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.browser.BrowserUtils;
import app.web.TransferProgressCallback;
import download.TransferInfo;

/**
 * The download bar's start button (mode 2): downloads the URL into the downloads folder,
 * reporting each step to a {@link TransferProgressCallback} on the UI thread.
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String url;
    public final int mode;

    public DownloadClickListener(Activity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        TransferProgressCallback callback = new TransferProgressCallback(this);
        callback.onPending();
        new Thread(() -> transfer(callback)).start();
    }

    public void transfer(TransferProgressCallback callback) {
        TransferInfo info = new TransferInfo();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored; if the folder cannot exist, the FileOutputStream below
        // throws and leads to onWarn.
        folder.mkdirs();
        // info records the folder with pathIsDirectory set, and the file inside it is fileName.
        info.path = folder.getAbsolutePath();
        info.pathIsDirectory = true;
        Object stored = BrowserUtils.settings == null ? null : BrowserUtils.settings.get(this.url);
        String name = stored != null ? (String) stored : Uri.parse(this.url).getLastPathSegment();
        // With neither a stored name nor a path segment, the file is named download.
        info.fileName = name == null || name.isEmpty() ? "download" : name;
        try {
            callback.onStarted();
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getContentLength is -1 when no length is sent; sizeKb then becomes 0, and 5000000
            // bytes give 4882. onProgress still receives the raw total, possibly -1.
            int total = conn.getContentLength();
            info.task.options.sizeKb = Math.max(total, 0) / 1024;
            InputStream in = conn.getInputStream();
            callback.onConnected();
            // An existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(folder, info.fileName));
            byte[] buffer = new byte[8192];
            int read = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                read += n;
                // read keeps changing while the lambda runs later on the UI thread, so each post
                // captures its own final copy.
                int done = read;
                // At most one UI post per 8 KiB chunk read.
                this.activity.runOnUiThread(() -> callback.onProgress(info, done, total));
            }
            out.close();
            in.close();
            conn.disconnect();
            this.activity.runOnUiThread(() -> callback.onCompleted(info));
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or a write error, ends in onWarn on the UI
            // thread, and a partly written file stays on disk.
            e.printStackTrace();
            this.activity.runOnUiThread(callback::onWarn);
        }
    }
}
