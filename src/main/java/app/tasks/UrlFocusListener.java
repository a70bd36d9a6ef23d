/*
 * Selects the whole address in the browser's URL field whenever it gains focus, so typing replaces
 * it; losing focus changes nothing.
 */
package app.tasks;

import android.view.View;

import app.browser2.BrowserActivity;

/**
 * Selects the whole address when the URL bar gets the focus (mode 1).
 */
public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final BrowserActivity activity;
    public final int mode;

    public UrlFocusListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The selection is made in activity.urlEdit, whichever view v is.
            this.activity.urlEdit.selectAll();
        }
    }
}
