/*
 * UI-thread side of the barcode scanner. Construction blocks until the decode thread's looper
 * handler exists, then requests the first frame and the first auto-focus. Each d5 reply, meaning
 * no code was found, asks for another frame, and each auto-focus message re-arms focus while the
 * state is still 1. A d6 reply posts event 33221 with the decoded text and finishes the activity.
 */
package decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.browser.EventMessage;
import app.camera.activity.CameraFlashActivity;
import app.main.R;

import capture.CameraManager;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

/**
 * Scanner screen's handler on the UI thread: starts the decode thread, feeds it preview frames
 * until one decodes, then hands the text to the browser (event 33221) and closes the screen.
 * State: 1 preview, 2 success, 3 done.
 */
public final class CaptureHandler extends Handler {
    public final CameraFlashActivity activity;
    public final DecodeThread decodeThread;
    public int state;

    public CaptureHandler(CameraFlashActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper whatever thread constructs it, so its messages run on the UI
        // thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        try {
            // Waits until run has set decodeThread.handler, which the next lines pass to the
            // camera.
            decodeThread.readyLatch.await();
        } catch (InterruptedException ignored) {
        }
        // State 1 means previewing; the auto-focus loop in handleMessage continues only while this
        // holds.
        state = 1;
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.scan_decode);
        CameraManager.instance.requestAutoFocus(this, R.id.scan_auto_focus);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.scan_auto_focus) {
            if (state == 1) {
                CameraManager.instance.requestAutoFocus(this, R.id.scan_auto_focus);
            }
        } else if (message.what == R.id.d6) {
            // Leaving state 1 stops further auto-focus requests before the screen closes.
            state = 2;
            EventBus.getDefault().post(new EventMessage(33221, message.obj));
            activity.finish();
        } else if (message.what == R.id.d5) {
            state = 1;
            // Each failed frame triggers exactly one new frame request, so frames are decoded one
            // at a time.
            CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.scan_decode);
        }
    }
}
