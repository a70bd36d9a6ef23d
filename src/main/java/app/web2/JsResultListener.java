/*
 * One dialog-button listener for the JavaScript alert and confirm results of both web engines:
 * modes 1 and 3 confirm and all other modes cancel, whichever button triggers it.
 */
package app.web2;

import android.content.DialogInterface;

/**
 * Answers a page's JS alert (0 cancel, 1 confirm) or confirm (2 cancel, 3 confirm) dialog;
 * the result is the system web view's or the X5 one's.
 */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int mode;

    public JsResultListener(Object result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean confirm = this.mode == 1 || this.mode == 3;
        // The system JsResult is checked first; a result of any other type is treated as the X5
        // kind.
        if (this.result instanceof android.webkit.JsResult) {
            if (confirm) ((android.webkit.JsResult) this.result).confirm();
            else ((android.webkit.JsResult) this.result).cancel();
        } else {
            // An object that is neither result type would throw ClassCastException on this cast.
            com.tencent.smtt.export.external.interfaces.JsResult x5Result = (com.tencent.smtt.export.external.interfaces.JsResult) this.result;
            if (confirm) x5Result.confirm();
            else x5Result.cancel();
        }
    }
}
