/*
 * Click listener for the start page that hides it through CountdownTimerHandler.hideStartPage when
 * the terms were accepted at construction or when AppConfig.privacyEnabled is off.
 */
package app.web;

import android.view.View;

import app.browser2.BrowserActivity;
import app.config.AppConfig;

/**
 * Skips the start page when its picture (0) or its countdown (1) is clicked, once the privacy
 * terms are accepted.
 */
public final class HideOnClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final boolean accepted;
    public final int mode;

    public HideOnClickListener(BrowserActivity activity, boolean accepted, int mode) {
        this.activity = activity;
        this.accepted = accepted;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // accepted is fixed when the listener is built and is not re-read later; the mode field is
        // not read here.
        if (this.accepted || !AppConfig.privacyEnabled) {
            CountdownTimerHandler.hideStartPage(this.activity);
        }
    }
}
