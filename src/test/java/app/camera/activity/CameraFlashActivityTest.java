package app.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;

import app.browser.EventMessage;
import app.main.R;

import capture.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Scanner screen: preview frames decoded on the decode thread, flash button, frame without a code. */
@RunWith(RobolectricTestRunner.class)
public class CameraFlashActivityTest {
    private static final String URL = "https://example.com/scanned?id=42";

    // Preview size of Robolectric's camera (ShadowCamera's default parameters).
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    public static class Sink {
        public final List<EventMessage> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            events.add(event);
        }
    }

    private final Sink sink = new Sink();
    private ActivityController<CameraFlashActivity> controller;
    private CameraFlashActivity activity;

    @Before
    public void setUp() {
        CameraManager.instance = null;
        CameraManager.camera = null;
        EventBus.getDefault().register(sink);
        // onResume stops at the AudioManager (hidden service name), so the surface callback is driven directly.
        controller = Robolectric.buildActivity(CameraFlashActivity.class).create();
        activity = controller.get();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.dx)).getHolder());
    }

    @After
    public void tearDown() {
        controller.pause();
        EventBus.getDefault().unregister(sink);
    }

    @Test
    public void previewFrameWithQrCodeIsSentToBrowserAndClosesScreen() throws Exception {
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(URL));

        waitFor(() -> !sink.events.isEmpty());

        assertEquals(33221, sink.events.get(0).code);
        assertEquals(URL, sink.events.get(0).data);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeAsksForAnotherFrameAndKeepsScanning() throws Exception {
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(null));

        waitFor(() -> CameraManager.instance.previewFrameCallback.target != null);

        assertSame(activity.cameraThread.decodeThread.handler, CameraManager.instance.previewFrameCallback.target);
        assertEquals(1, activity.cameraThread.state);
        assertFalse(activity.isFinishing());
        assertTrue(sink.events.isEmpty());

        shadowOf(CameraManager.camera).invokePreviewCallback(frame(URL));
        waitFor(() -> !sink.events.isEmpty());
        assertEquals(URL, sink.events.get(0).data);
    }

    @Test
    public void flashButtonSwitchesFlashOnAndOff() {
        activity.flashButton.performClick();
        assertTrue(activity.flashOn);
        assertSame(activity.getDrawable(R.drawable.ay).getConstantState(),
                activity.flashButton.getBackground().getConstantState());

        activity.flashButton.performClick();
        assertFalse(activity.flashOn);
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertSame(activity.getDrawable(R.drawable.b3).getConstantState(),
                activity.flashButton.getBackground().getConstantState());
    }

    @Test
    public void pauseStopsDecodeThreadAndReleasesCamera() throws Exception {
        Thread decodeThread = activity.cameraThread.decodeThread;

        controller.pause();

        decodeThread.join(5000);
        assertFalse(decodeThread.isAlive());
        assertNull(CameraManager.camera);
        assertNull(activity.cameraThread);
    }

    // NV21 preview bytes: white luminance with the QR code of text in the middle (no code if text is null).
    private static byte[] frame(String text) throws Exception {
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int left = (WIDTH - matrix.getWidth()) / 2;
            int top = (HEIGHT - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        data[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    // Runs the main looper until the condition holds; the decode thread answers within a few seconds.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met within 5 s", condition.getAsBoolean());
    }
}
