/*
 * Three-second countdown that dismisses the given popup when it ends; the one-second ticks do
 * nothing, and the caller must start the timer.
 */
package app.web2;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

/**
 * Hides the popup menu shown over a full-screen view after three seconds.
 */
public final class PopupAutoHider extends CountDownTimer {
    public final PopupWindow popup;

    public PopupAutoHider(PopupWindow popup) {
        super(3000L, 1000L);
        this.popup = popup;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        this.popup.dismiss();
    }
}
