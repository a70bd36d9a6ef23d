/*
 * Robolectric tests for the QR scanner screen. Each test opens the camera through the surface
 * callback, then feeds preview frames or picked album images made from a ZXing-drawn code.
 * Decoding happens on the activity's decode thread, so waitFor polls while draining the main
 * looper. A found code reaches the browser as an EventMessage with code 33221, which the Sink
 * subscriber records, and the screen closes. A miss either requests another frame or shows a
 * toast.
 */
package app.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import app.browser.EventMessage;
import app.main.R;

import capture.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Scanner screen: preview frames decoded on the decode thread, flash button, frame without a code, album pick. */
@RunWith(RobolectricTestRunner.class)
public class CameraFlashActivityTest {
    /**
     * A URL with a query string, so the test checks the decoded text comes back unchanged, query
     * included.
     */
    private static final String URL = "https://example.com/scanned?id=42";

    // Preview size of Robolectric's camera (ShadowCamera's default parameters).
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /**
     * Registered on the default EventBus in setUp and unregistered in tearDown, so each test sees
     * only the events its own actions post.
     */
    public static class Sink {
        public final List<EventMessage> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            events.add(event);
        }
    }

    // Stands for the Android media store: answers the scanner's query with the path stored under the picked id.
    public static class MediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; tests fill it with document id
         * to file path before picking.
         */
        public static final Map<String, String> paths = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the columns the caller asked for, and the single value is
            // placed in the first one.
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] is the id from the picked document; an unknown id gives an empty cursor with
            // no row.
            if (paths.containsKey(args[0])) cursor.addRow(new Object[] {paths.get(args[0])});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Sink sink = new Sink();
    private ActivityController<CameraFlashActivity> controller;
    private CameraFlashActivity activity;

    @Before
    public void setUp() {
        // CameraManager keeps its instance and camera in static fields; clearing them makes each
        // test open a fresh camera instead of reusing one left over from an earlier test.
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
        // Pausing stops the decode thread and releases the camera, as
        // pauseStopsDecodeThreadAndReleasesCamera checks, so no thread outlives the test.
        controller.pause();
        EventBus.getDefault().unregister(sink);
    }

    @Test
    public void previewFrameWithQrCodeIsSentToBrowserAndClosesScreen() throws Exception {
        // Robolectric hands the bytes to the preview callback the camera registered, as if the
        // camera had delivered a frame.
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(URL));

        waitFor(() -> !sink.events.isEmpty());

        assertEquals(33221, sink.events.get(0).code);
        assertEquals(URL, sink.events.get(0).data);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeAsksForAnotherFrameAndKeepsScanning() throws Exception {
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(null));

        // After a failed decode the preview callback is aimed back at the decode thread's handler,
        // which is how the next frame gets requested.
        waitFor(() -> CameraManager.instance.previewFrameCallback.target != null);

        assertSame(activity.cameraThread.decodeThread.handler, CameraManager.instance.previewFrameCallback.target);
        // State 1 is read as still scanning: the screen stays open and nothing is posted.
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
        // getDrawable returns a new object each time, so the test compares the shared constant
        // state instead of the drawables themselves.
        assertSame(activity.getDrawable(R.drawable.ay).getConstantState(),
                activity.flashButton.getBackground().getConstantState());

        activity.flashButton.performClick();
        assertFalse(activity.flashOn);
        // Turning the flash off again sets the camera's flash mode to "off".
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertSame(activity.getDrawable(R.drawable.b3).getConstantState(),
                activity.flashButton.getBackground().getConstantState());
    }

    @Test
    public void pauseStopsDecodeThreadAndReleasesCamera() throws Exception {
        Thread decodeThread = activity.cameraThread.decodeThread;

        controller.pause();

        // join waits at most five seconds, so a thread that never stops fails the assertion
        // instead of hanging the run.
        decodeThread.join(5000);
        assertFalse(decodeThread.isAlive());
        // Pausing also nulls the static camera and the activity's camera thread.
        assertNull(CameraManager.camera);
        assertNull(activity.cameraThread);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureWithoutCodeShowsMessageAndOneWithCodeIsSentToBrowser() throws Exception {
        // "media" is the authority of android.provider.MediaStore, so the scanner's path query for
        // a picked image reaches this stub.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        MediaStore.paths.put("7", picture(null));
        MediaStore.paths.put("8", picture(URL));

        pick("7");
        // Decoding a picked file runs off the main thread, so the test waits for the toast instead
        // of checking at once.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_qr_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(sink.events.isEmpty());

        pick("8");
        waitFor(() -> !sink.events.isEmpty());
        assertEquals(33221, sink.events.get(0).code);
        assertEquals(URL, sink.events.get(0).data);
        assertTrue(activity.isFinishing());
    }

    // The album button starts the picker; the picker answers with the media document of that id.
    private void pick(String id) {
        activity.findViewById(R.id.e7).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The document id "image:7" carries the number that the stub provider receives as args[0].
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + id);
        // receiveResult delivers the picked Uri to onActivityResult as if the picker had returned
        // it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    // A PNG file: white, with the QR code of text drawn in black (no code if text is null).
    private static String picture(String text) throws Exception {
        // The bitmap starts white, and only the code's dark modules are painted black.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The 300 by 300 request means each code module covers several pixels, which gives the
            // decoder clean edges to find.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the saved file keeps the exact black and white pixels (the
            // quality value is ignored for PNG).
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // NV21 preview bytes: white luminance with the QR code of text in the middle (no code if text is null).
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full luminance plane followed by interleaved chroma at a quarter of the
        // pixels: 640*480 + 640*480/2 = 460800 bytes.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        // 255 in the luminance plane is white; chroma bytes get the same value, and only the first
        // WIDTH*HEIGHT bytes are drawn on.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            // With a 400-wide code, left = (640 - 400) / 2 = 120 and top = (480 - 400) / 2 = 40,
            // which centres the code in the frame.
            int left = (WIDTH - matrix.getWidth()) / 2;
            int top = (HEIGHT - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        // Luminance is row-major, so module (0, 0) lands at byte 40 * 640 + 120 =
                        // 25720; 0 makes it black.
                        data[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    // Runs the main looper until the condition holds; the decode thread answers within a few seconds.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A five-second deadline by the wall clock, since the decode thread runs in real time, not
        // on Robolectric's fake clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails with this message instead of going
        // on with stale state.
        assertTrue("condition not met within 5 s", condition.getAsBoolean());
    }
}
