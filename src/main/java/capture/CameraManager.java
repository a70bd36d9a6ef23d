/*
 * Owns the shared Camera: openPreview opens it once and starts the preview on a surface. After
 * that, requestPreviewFrame and requestAutoFocus arm one-shot callbacks that report to a Handler,
 * and both requests do nothing until the preview is running. camera and instance are static, so
 * all managers share one device. The two callback objects are reused and each keeps only its
 * latest target.
 */
package capture;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the camera, runs its preview and hands out one-shot preview frames and auto-focus. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Application application;
    public boolean previewing;
    public boolean oneShotPreview = true;
    public final PreviewFrameCallback previewFrameCallback = new PreviewFrameCallback();
    public final FocusCallback focusCallback = new FocusCallback();

    public CameraManager(Application application) {
        this.application = application;
    }

    public void openPreview(SurfaceHolder holder) throws IOException {
        // Reuses an already open camera, so a second call only rebinds the surface and restarts
        // the preview.
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        previewing = true;
    }

    // Sends the next preview frame as message "what" to the handler.
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            // Overwrites any pending target, so only the most recent requester receives the frame.
            previewFrameCallback.target = handler;
            previewFrameCallback.what = what;
            camera.setOneShotPreviewCallback(previewFrameCallback);
        }
    }

    // Focuses once; message "what" goes to the handler a little later.
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            focusCallback.target = handler;
            focusCallback.what = what;
            // FocusCallback reports the result by posting the message 1500 ms later.
            camera.autoFocus(focusCallback);
        }
    }
}
