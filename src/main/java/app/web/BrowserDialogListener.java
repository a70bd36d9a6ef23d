/*
 * Handles the buttons of the browser's dialogs, with the dialog kind in choice and, in the
 * file-chooser dialog, the row in which. One kind starts an activity from an unpacked action. The
 * chooser rows either launch an intent given a FileProvider URI for a new file in the app's files
 * directory, or open a content chooser. Other kinds request the permissions in
 * BrowserActivity.schemes, only dismiss, do nothing, or finish the activity. Intent strings come
 * from unwrap through StringDecoder.decodeBase64Value. Picks return under request codes 11 and
 * 10000.
 */
package app.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import androidx.core.content.FileProvider;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.permission.PermissionHelper;
import ui.ToastHelper;

/**
 * 对话框按钮点击监听器, 由 choice 区分所属的对话框
 */
public final class BrowserDialogListener implements DialogInterface.OnClickListener {
    /**
     * The dialog kind this listener serves, fixed at construction.
     */
    public final int choice;
    /**
     * The browser activity that starts the intents and receives their results.
     */
    public final BrowserActivity context;

    /**
     * The constructor's which is the dialog kind, while onClick's which is the clicked row.
     */
    public BrowserDialogListener(BrowserActivity activity, int which) {
        choice = which;
        context = activity;
        marker();
    }

    /**
     * Ignores both arguments and changes no state.
     */
    public static void noop(String first, String second) {}

    /**
     * Base64 解码后取分隔后的第二段并处理转义; 解码失败时原样返回
     */
    public static String unwrap(String encoded) {
        String part;
        try {
            SystemClock.uptimeMillis();
            // Base64.decode throws IllegalArgumentException on malformed input, and parts[1]
            // throws when the split gives fewer than two parts; both reach the catch that returns
            // the input.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // new String uses the platform default charset.
            String decoded = new String(bytes);
            marker();
            noop("", "");
            String[] parts = decoded.split("");
            VelocityTracker.obtain();
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        System.nanoTime();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        // Backslash-quote pairs become plain quotes, so it\'s becomes it's.
        String unescaped = part.replace("\\'", "'");
        Thread.currentThread();
        marker();
        noop("", "");
        marker();
        VelocityTracker.obtain();
        String withNewlines = unescaped.replace("", "\n");
        System.currentTimeMillis();
        marker();
        TimeUnit.values();
        marker();
        noop("", "");
        String result = withNewlines.replace("", "");
        System.currentTimeMillis();
        marker();
        return result;
    }

    /**
     * Returns a constant and changes no state.
     */
    public static String marker() {
        return "";
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final String packageName;
        File directory;
        String filename;
        File file;
        Intent intentCamera;
        String title;
        // The outer switch is on the dialog kind; only kind 3 looks at the clicked row.
        switch (choice) {
            case 0:
                // 关闭对话框后启动指定页面
                dialog.dismiss();
                marker();
                noop("", "");
                final String pageAction = StringDecoder.decodeBase64Value(unwrap(""));
                final Intent pageIntent = new Intent(pageAction);
                // startActivity throws ActivityNotFoundException when no activity matches the
                // action, and nothing here catches it.
                context.startActivity(pageIntent);
                marker();
                break;
            case 3:
                // 选择文件对话框
                switch (which) {
                    case 0:
                        // 输出到应用私有目录下的新文件
                        marker();
                        noop("", "");
                        final String action = StringDecoder.decodeBase64Value(unwrap(""));
                        new Intent(action);
                        directory = context.getFilesDir();
                        long now = System.currentTimeMillis();
                        marker();
                        noop("", "");
                        // The current time in milliseconds prefixes the name, so two files clash
                        // only when made in the same millisecond.
                        filename = now + StringDecoder.decodeBase64Value(unwrap(""));
                        file = new File(directory, filename);
                        // A missing file gets its parent folders created, and an existing file of
                        // that name is deleted so the new one starts empty.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                        } else if (file.exists()) {
                            file.delete();
                        }
                        try {
                            intentCamera = new Intent(action);
                            packageName = context.getPackageName();
                            marker();
                            noop("", "");
                            // The authority is the package name plus an unpacked suffix that must
                            // match a FileProvider declared for the app. getUriForFile throws when
                            // the file lies outside the provider's paths. That and any other
                            // failure show a toast and call cancelFileChooser.
                            final Uri uri = FileProvider.getUriForFile(context,
                                    packageName + StringDecoder.decodeBase64Value(unwrap("")), file);
                            // Kept on the activity so the URI is still at hand when request code
                            // 11 returns.
                            context.cameraUri = uri;
                            marker();
                            Collections.emptySet();
                            intentCamera.putExtra(StringDecoder.decodeBase64Value(unwrap("")), uri);
                            context.startActivityForResult(intentCamera, 11);
                        } catch (final Exception e) {
                            ToastHelper.show(context, e.getMessage());
                            context.cancelFileChooser();
                        }
                        break;
                    // Row 1 builds an intent from an unpacked action, category and MIME type and
                    // wraps it in a chooser with the unpacked title.
                    case 1:
                        // 带分类的选择器
                        marker();
                        System.currentTimeMillis();
                        title = StringDecoder.decodeBase64Value(unwrap(""));
                        marker();
                        noop("", "");
                        intentCamera = new Intent(StringDecoder.decodeBase64Value(unwrap("")));
                        marker();
                        noop("", "");
                        intentCamera.addCategory(StringDecoder.decodeBase64Value(unwrap("")));
                        marker();
                        Parcel.obtain();
                        intentCamera.setType(StringDecoder.decodeBase64Value(unwrap("")));
                        context.startActivityForResult(
                                Intent.createChooser(intentCamera, title),
                                10000);
                        break;
                    case 2:
                        // 任意类型文件的选择器
                        marker();
                        System.currentTimeMillis();
                        title = StringDecoder.decodeBase64Value(unwrap(""));
                        marker();
                        Collections.emptyList();
                        intentCamera = new Intent(StringDecoder.decodeBase64Value(unwrap("")));
                        marker();
                        Calendar.getInstance();
                        intentCamera.setType("*/*");
                        context.startActivityForResult(
                                Intent.createChooser(intentCamera, title),
                                10000);
                        break;
                    // Any other row starts nothing.
                    default:
                        marker();
                        System.currentTimeMillis();
                        StringDecoder.decodeBase64Value(unwrap(""));
                }
                marker();
                break;
            // Kind 4 does nothing on click.
            case 4:
                marker();
                break;
            case 2:
                // 请求权限
                dialog.dismiss();
                // The request uses code 1, and the outcome returns to the activity's
                // onRequestPermissionsResult.
                PermissionHelper.request(
                        context, BrowserActivity.schemes);
                marker();
                break;
            case 1:
                // 仅关闭对话框
                dialog.dismiss();
                marker();
                break;
            // Any kind other than 0 to 4 finishes the browser activity.
            default:
                // 结束当前页面
                context.finish();
                marker();

        }

    }
}
