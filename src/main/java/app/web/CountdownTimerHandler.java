/*
 * Timer that, in mode 0, writes the remaining whole seconds into the activity's title view on each
 * tick, and in every mode hides the start page when it finishes. hideStartPage is also called
 * directly by the skip button and by the start page's click listener.
 */
package app.web;

import android.os.CountDownTimer;
import android.view.View;

import app.browser2.BrowserActivity;

/**
 * Counts down before the start page goes: mode 0 the splash (shows the seconds left in the
 * countdown view), mode 1 after an ad or video went full screen.
 */
public final class CountdownTimerHandler extends CountDownTimer {
    public final BrowserActivity activity;
    public final int mode;

    public CountdownTimerHandler(BrowserActivity activity, long millisInFuture, long interval, int mode) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.mode = mode;
    }

    // Loading the home page hides the start page.
    public static void hideStartPage(BrowserActivity activity) {
        // Acts only while the bottom container is visible, so calling it again after the start
        // page is gone loads nothing.
        if (activity.bottomContainer.getVisibility() == View.VISIBLE) {
            activity.loadUrlWithDeviceId();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (this.mode == 0 && this.activity.titleTextView != null) {
            // Rounds up: 2001 ms left gives (2001 + 999) / 1000 = 3, and 1 ms gives 1, so the
            // display never shows 0s.
            this.activity.titleTextView.setText((millisUntilFinished + 999) / 1000 + "s");
        }
    }

    @Override
    public void onFinish() {
        hideStartPage(this.activity);
    }
}
