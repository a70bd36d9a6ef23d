/*
 * Animation-end listener shared by both web view helpers: the mode picks which owner's progress
 * bar and progress value to read. The bar is hidden only when that value has reached 100, so an
 * animation that ends below 100 leaves it visible.
 */
package app.web2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the progress bar once its animation has reached 100: mode 0 for the
 * {@link WebViewConfigurator}, 1 for the {@link WebViewController}.
 */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object owner;

    public ProgressAnimatorListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar;
        int progress;
        // Any mode other than 0 casts the owner to WebViewController.
        if (this.mode == 0) {
            bar = ((WebViewConfigurator) this.owner).progressBar;
            progress = ((WebViewConfigurator) this.owner).progress;
        } else {
            bar = ((WebViewController) this.owner).progressBar;
            progress = ((WebViewController) this.owner).counter;
        }
        // Reads the value last written by ProgressUpdateListener; for example, an animation
        // cancelled at 60 ends here without hiding the bar.
        if (progress >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
