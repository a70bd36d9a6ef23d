/*
 * Copies each animated integer into the owner's progress field and its progress bar, so
 * ProgressAnimatorListener can later read the last value to decide whether to hide the bar. Mode 0
 * casts the owner to WebViewConfigurator, and any other mode to WebViewController.
 */
package app.web2;

import android.animation.ValueAnimator;

/**
 * Moves the progress bar with its animation: mode 0 for the system web view's
 * {@link WebViewConfigurator}, 1 for the X5 {@link WebViewController}.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    public ProgressUpdateListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Assumes an integer animator such as ValueAnimator.ofInt; a float animator would throw
        // ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        if (this.mode == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) this.owner;
            configurator.progress = value;
            configurator.progressBar.setProgress(value);
        } else {
            WebViewController controller = (WebViewController) this.owner;
            controller.counter = value;
            controller.progressBar.setProgress(value);
        }
    }
}
