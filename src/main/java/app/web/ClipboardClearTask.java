package app.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import java.util.Collections;

/**
 * 定时清空剪贴板的任务
 */
public final class ClipboardClearTask implements Runnable {

    public final int mode;
    /**
     * 上下文
     */
    public final BrowserActivity context;
    /**
     * 用于定时重复执行的 Handler
     */
    public final Handler handler;

    public ClipboardClearTask(final BrowserActivity ctx, final Handler handler, int mode) {
        this.mode = mode;
        this.context = ctx;
        this.handler = handler;
        marker();
    }

    public static String marker() {
        return "zx8khwj2m59i_j";
    }

    /**
     * Base64 解码后取分隔后的第二段并处理转义; 解码失败时原样返回
     */
    public static String unwrap(String encoded) {
        String part;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(bytes);
            marker();
            System.nanoTime();
            String[] parts = decoded.split("\u00fab\u010f");
            Resources.getSystem();
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Looper.getMainLooper();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        String unescaped = part.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        Thread.currentThread();
        marker();
        noop("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        Collections.emptyList();
        marker();
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public static void noop(String first, String second) {}

    // 2s
    @Override
    public final void run() {
        marker();
        Runtime.getRuntime();
        marker();
        noop("w7rHlMSRw7pixI9aV1BFamNlWXc3ckVnMk5zYVhCaWIyRnlaTWVZdzdyRWcyTml4STg9w7pixI/un4hlxJE=",
                "w7rHlMSRw7pixI9aV1BFamNlWXc3ckVnMk5zYVhCaWIyRnlaTWVZdzdyRWcyTml4STg9w7pixI/un4hlxJE=");
        final String serviceName = StringDecoder.decodeBase64Value(
                unwrap("w7rHlMSRw7pixI9aV1BFamNlWXc3ckVnMk5zYVhCaWIyRnlaTWVZdzdyRWcyTml4STg9w7pixI/un4hlxJE="));

        int timeOut = 2_000;

        final ClipboardManager clipboardManager = (ClipboardManager)
                context.getSystemService(serviceName);
        if (clipboardManager != null) {
            try {
                // 用当前内容重新设置剪贴板, 再清空文本
                ClipData clip = clipboardManager.getPrimaryClip();
                if (clip != null) {
                    clipboardManager.setPrimaryClip(clip);
                }

                clipboardManager.setText("");
            } catch (Exception ignore) {
            }
        }


        handler.postDelayed(this, timeOut);


        marker();
    }
}
