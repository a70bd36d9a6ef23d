/*
 * Forwards each auto-focus result as a Boolean message obj after FOCUS_INTERVAL_MS, then clears
 * its target so a repeated callback sends nothing until a new target is set.
 */
package capture;

import android.hardware.Camera;
import android.os.Handler;

/** After an auto-focus, sends {@code what} to the target a little later so that it focuses again. */
public final class FocusCallback implements Camera.AutoFocusCallback {
    public static final long FOCUS_INTERVAL_MS = 1500L;

    public Handler target;
    public int what;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (target != null) {
            target.sendMessageDelayed(target.obtainMessage(what, success), FOCUS_INTERVAL_MS);
            target = null;
        }
    }
}
