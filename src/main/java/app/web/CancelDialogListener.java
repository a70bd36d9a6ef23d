package app.web;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.browser2.BrowserActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {

    public final BrowserActivity context;

    public CancelDialogListener(BrowserActivity activity) {
        context = activity;
        marker();
    }

    public static String marker() {
        return "p9kogq_drvemha__21f68xdgu3j0y";
    }

    public static void noop(String first, String second) {}

    /**
     * Base64 解码后取分隔后的第二段并处理转义; 解码失败时原样返回
     */
    public static String unwrap(String encoded) {
        String part;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Thread.currentThread();
            String decoded = new String(bytes);
            marker();
            noop("\ue7c8c\u010d", "\ue7c8c\u010d");
            part = decoded.split("\ue7c8c\u010d")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        noop("\\'", "\\'");
        marker();
        Thread.yield();
        String unescaped = part.replace("\\'", "'");
        marker();
        marker();
        noop("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        marker();
        Thread.currentThread();
        marker();
        Resources.getSystem();
        String result = withNewlines.replace("\\r", "");
        Thread.yield();
        marker();
        return result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        context.cancelFileChooser();
        marker();
    }
}
