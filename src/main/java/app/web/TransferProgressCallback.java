package app.web;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.tasks.DownloadClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.concurrent.Executors;

import download.TransferInfo;
import listener.TransferListener;
import app.settings.AppSettings;
import ui.ToastHelper;
import app.config.AppConfig;
import util.TextJoiner;

import app.main.R;

public final class TransferProgressCallback extends TransferListener {
    public final DownloadClickListener starter;

    public TransferProgressCallback(DownloadClickListener starter) {
        super();
        this.starter = starter;
        marker();
    }

    public static String marker() {
        return "s5xgd_p79qlb0aw62av2d0juneiv0yp7048u7y_";
    }

    /**
     * Base64 解码后取分隔后的第二段并处理转义; 解码失败时原样返回
     */
    public static String unwrap(String encoded) {
        String part;
        try {
            Executors.defaultThreadFactory();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            marker();
            noop("\u01d6a\u0107", "\u01d6a\u0107");
            String[] parts = decoded.split("\u01d6a\u0107");
            Resources.getSystem();
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        System.nanoTime();
        marker();
        marker();
        noop("'", "'");
        String unescaped = part.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        noop("\\n", "\\n");
        marker();
        String withNewlines = unescaped.replace("\\n", "\n");
        Collections.emptySet();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        String result = withNewlines.replace("\\r", "");
        System.currentTimeMillis();
        marker();
        return result;
    }

    public static void noop(String first, String second) {}

    @Override
    public final void onPending() {
        marker();
    }

    @Override
    public final void onCompleted(final TransferInfo tInfo) {
        BrowserActivity activity = (BrowserActivity) starter.activity;
        activity.runOnUiThread(new app.tasks.FollowUpTask(7, this));

        String path = tInfo.path;
        if (path != null) {
            if (tInfo.pathIsDirectory) {
                if (tInfo.fileName != null) {
                    path = TextJoiner.join(path, tInfo.fileName);
                } else {
                    path = null;
                }
            }
        }
        if (path != null) {
            AppSettings.onFileSaved(activity.activity, new File(path));
        }

        String shownPath = null;
        String savedPath = tInfo.path;
        if (savedPath != null) {
            if (tInfo.pathIsDirectory) {
                if (tInfo.fileName != null) {
                    shownPath = TextJoiner.join(savedPath, tInfo.fileName);
                }
            } else {
                shownPath = savedPath;
            }
        }
        ToastHelper.show(activity, String.format(activity.getString(R.string.ar), shownPath));
        marker();
    }

    @Override
    public final void onStarted() {
        marker();
    }

    @Override
    public final void onConnected() {
        marker();
    }

    @Override
    public final void onPaused() {
        marker();
    }


    @Override
    public final void onCanceled() {
        marker();
    }

    @Override
    public final void onProgress(final TransferInfo tInfo, final int totalReadSize, final int totalSize) {
        long downloadSize = totalReadSize;
        String downloadSizeStr = AppConfig.formatSize(downloadSize);
        marker();
        Runtime.getRuntime();
        long totalSizeLong = totalSize;
        String sizeStr = downloadSizeStr + "/" + AppConfig.formatSize(totalSizeLong);
        String percentStr;
        if (totalSize > 0) {
            marker();
            ViewConfiguration.getPressedStateDuration();
            String pattern = StringDecoder.decodeBase64Value(unwrap("x5bHmMSJx5ZhxIc3cCtJeDVyRWc4ZVl3N3JFZ3lNdU1EREhtTU82eElQSGxNTzV4SVU9x5ZhxIdjY8SJ"));
            DecimalFormat df = new DecimalFormat(pattern);
            String percent = df.format(downloadSize * 100L / totalSizeLong);
            marker();
            noop("%", "%");
            percentStr = percent + "%";
        } else {
            marker();
            SystemClock.elapsedRealtime();
            percentStr = StringDecoder.decodeBase64Value(unwrap("x5bDvMSLx5ZhxIdaR1BFaGNlWXc3ckVnekF1TURBbHg1akR1c1NEeGF2RHZNU0jHlmHEh8Wrx5bEiw=="));
        }

        BrowserActivity activity = (BrowserActivity) starter.activity;
        TextView view = activity.titleView;
        String name = tInfo.fileName;
        marker();
        Collections.emptySet();
        view.setText(name + "\n" + String.format(activity.getString(R.string.b0),
                sizeStr, percentStr,
                AppConfig.formatSize(tInfo.task.options.sizeKb * 1024L)));
        marker();
    }

    @Override
    public final void onWarn() {
        marker();
    }
}
