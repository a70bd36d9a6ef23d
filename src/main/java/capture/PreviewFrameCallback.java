/*
 * Sends one preview frame to the target as message what, with the width in arg1, the height in
 * arg2 and the raw bytes in obj. It then clears the target, so later frames are dropped until the
 * next request.
 */
package capture;

import android.hardware.Camera;
import android.os.Handler;

/** Hands one preview frame (bytes, width, height) to the target handler as message {@code what}. */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public Handler target;
    public int what;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (target != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            target.obtainMessage(what, size.width, size.height, data).sendToTarget();
            target = null;
        }
    }
}
