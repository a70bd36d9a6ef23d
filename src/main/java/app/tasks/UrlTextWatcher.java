/*
 * Keeps the browser's Go button enabled only while the URL field is non-empty, checked after every
 * edit.
 */
package app.tasks;

import android.text.Editable;
import android.text.TextWatcher;

import app.browser2.BrowserActivity;

/**
 * Enables the Go button only while the URL bar holds text (mode 1).
 */
public final class UrlTextWatcher implements TextWatcher {
    public final BrowserActivity activity;
    public final int mode;

    public UrlTextWatcher(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // afterTextChanged sees the final text, so clearing abc disables the button at once;
        // whitespace alone still counts as text.
        this.activity.goButton.setEnabled(s.length() > 0);
    }
}
