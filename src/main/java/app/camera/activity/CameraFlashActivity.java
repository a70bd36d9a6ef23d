/*
 * Camera screen that shows a live preview, runs a CaptureHandler decode loop on it, switches the
 * flash and handles the result of an image pick made with request code 100. The preview is started
 * by whichever of onResume and surfaceCreated finds the surface ready: it opens the preview
 * through the shared CameraManager.instance and creates cameraThread. onPause tears this down in a
 * fixed order: it turns the flash off, stops the preview, stops and joins the decode thread, drops
 * queued messages and releases the camera. Camera objects live in static CameraManager fields, and
 * CameraManager.camera is set back to null after release so toggleFlash can reopen it.
 */
package app.camera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tasks.FollowUpTask;

import compat.ActivityHelper;
import compat.BaseActivity;

import browser.TaskCallback;
import app.browser.WorkerPool;

import app.core.ui.StringDecoder;
import app.core.ui.camera.view.PreviewSurface;

import actions.ActionClickListener;

import capture.CameraManager;
import capture.FlashControl;
import capture.FocusCallback;
import capture.PreviewFrameCallback;

import decoding.CaptureHandler;
import decoding.DecodeThread;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.main.R;

public class CameraFlashActivity
        extends BaseActivity
        implements SurfaceHolder.Callback, TaskCallback {
    public final ActivityHelper activityHelper = new ActivityHelper(this);

    public RelativeLayout flashButton;

    public PreviewSurface previewView;

    public TextView captionView;

    public RelativeLayout onButton;

    /**
     * Desired flash state. toggleFlash does not flip it but applies it, so callers set it first,
     * as onPause does.
     */
    public boolean flashOn = false;

    /**
     * Set from the gallery lookup in onActivityResult, or null when that lookup fails; it is set
     * before the FollowUpTask is queued.
     */
    public String pickedImagePath;

    /**
     * Created on the first pick result and reused afterwards, so repeated picks share one dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * Non-null while the decode loop runs; it is created when the preview opens and cleared in
     * onPause after its thread has been joined.
     */
    public CaptureHandler cameraThread;

    /**
     * True from surfaceCreated until surfaceDestroyed, and false after onCreate; onResume uses it
     * to choose between opening the preview at once and waiting for the surface callback.
     */
    public boolean surfaceReady;

    public boolean resumed;

    public CameraFlashActivity() {
        getTag();
    }

    // Base64-decodes the value and keeps the second piece of the split;
    // returns the value unchanged on failure.
    public static String decodeStringPayload(String value) {
        String result;

        try {
            result = new String(Base64.decode(value, Base64.DEFAULT));
            Collections.emptySet();
            getTag(); noOpPair("", "");

            result = result.split("")[1];
        } catch (Exception exception) {
            getTag();
            return value;
        }

        Collections.emptyList();
        getTag();
        Thread.yield();
        getTag(); noOpPair("'", "'");
        result = result.replace("\\'", "'");
        Looper.getMainLooper();
        getTag(); noOpPair("", "");
        getTag();
        Locale.getDefault();
        result = result.replace("", "\n");
        Looper.getMainLooper();
        getTag();
        VelocityTracker.obtain();
        getTag();
        Calendar.getInstance();
        result = result.replace("", "");
        Resources.getSystem();
        getTag();

        return result;
    }

    public static void noOpPair(String first, String second) { }

    public static String getTag() {
        return "";
    }

    /**
     * Applies flashOn to the camera. When it is true, the method shows drawable ay and sets a
     * decoded flash mode; otherwise it shows b3 and sets mode "off".
     */
    public final void toggleFlash() {
        if (CameraManager.camera == null) {
            // Opens the camera itself when none is held, for example after onPause released it.
            // Camera.open() throws RuntimeException if another client holds the camera.
            CameraManager.camera = Camera.open();
        }

        Camera.Parameters param;
        Camera camera = CameraManager.camera;

        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.ay));
            param = camera.getParameters();
            getTag();
            Executors.defaultThreadFactory();
            param.setFlashMode(StringDecoder.decode(decodeStringPayload("")));
        } else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.b3));
            param = camera.getParameters();
            getTag();
            param.setFlashMode("off");
            noOpPair("off", "off");
        }

        // Parameters are read, changed and written back as a whole; setParameters throws
        // RuntimeException for values the camera rejects, and nothing here catches it.
        camera.setParameters(param);
        getTag();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 100 is handled here; every result is still
        // passed to the superclass at the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Uri uri = data.getData();
                String path = null;

                try {
                    // getDocumentId throws for a Uri that is not a document Uri; that failure, and
                    // any later one, falls into the empty catch and leaves path null.
                    String wholeId = DocumentsContract.getDocumentId(uri);
                    getTag(); noOpPair(":", ":");

                    // An id such as "a:42" yields "42", the part after the colon; an id without a
                    // colon is used whole.
                    String[] split = wholeId.split(":");
                    if (split != null) {
                        String id = split.length > 1
                                ? split[1]
                                : split[0];

                        String[] column = new String[1];
                        getTag();
                        column[0] = StringDecoder.decode(decodeStringPayload(""));
                        getTag();
                        Thread.currentThread();
                        String sel = StringDecoder.decode(decodeStringPayload(""));
                        String[] selectionArgs = {id};
                        // ContentResolver.query may return null, which makes getColumnIndex throw;
                        // the catch then leaves path null.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column,
                                sel,
                                selectionArgs,
                                null
                        );

                        // The index is looked up by the same name that was projected, so column[0]
                        // drives both the query and the read.
                        int columnIndex = cursor.getColumnIndex(column[0]);
                        // Only the first row is read; when there are no rows, found is null.
                        String found = cursor.moveToFirst()
                                ? cursor.getString(columnIndex)
                                : null;

                        cursor.close();
                        path = found;
                    }
                } catch (Exception exception) {}

                // Stored even when null, so it replaces any earlier pick.
                pickedImagePath = path;

                if (progressDialog == null)
                    progressDialog = new ProgressDialog(this);

                getTag();
                Calendar.getInstance();
                progressDialog.setMessage(StringDecoder.decode(decodeStringPayload("")));
                // Not cancelable, so the back key cannot dismiss it while the queued work runs.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The follow-up work goes to WorkerPool.get()'s executor only after
                // pickedImagePath and the dialog are set up.
                WorkerPool.get().execute(new FollowUpTask(12, this));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        getTag();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ab);
        Application app = getApplication();

        // The CameraManager instance is a shared static built once with the Application context,
        // so later activities reuse it rather than build their own.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(app);
        }

        previewView = findViewById(R.id.e_);
        onButton = findViewById(R.id.dt);
        flashButton = findViewById(R.id.du);
        captionView = findViewById(R.id.e7);
        // All three views share the ActionClickListener type and are told apart by the index 0, 1
        // or 2 passed with this activity.
        onButton.setOnClickListener(new ActionClickListener(this, 0));
        flashButton.setOnClickListener(new ActionClickListener(this, 1));
        captionView.setOnClickListener(new ActionClickListener(this, 2));
        // The surface is not ready until surfaceCreated fires, so the first onResume registers the
        // callback instead of opening the preview.
        surfaceReady = false;

        getTag();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        getTag();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Clearing flashOn and then calling toggleFlash switches the mode to off. This must come
        // before the camera is released below, because toggleFlash would otherwise open a fresh
        // camera.
        if (flashOn) {
            flashOn = !flashOn;
            toggleFlash();
        }

        // Stop the preview, shut the decode thread down and release the camera.
        if (cameraThread != null) {
            cameraThread.state = 3;

            CameraManager cameraManager = CameraManager.instance;
            Camera camera = CameraManager.camera;

            if (camera != null) {
                // Runs only while previewing, so a pause after the preview has already stopped
                // skips straight to the decode thread.
                if (cameraManager.previewing) {
                    if (!cameraManager.oneShotPreview) {
                        camera.setPreviewCallback(
                            null);
                    }
                    CameraManager.camera.stopPreview();
                    PreviewFrameCallback callback = cameraManager.previewFrameCallback;
                    callback.target = null;
                    callback.what = 0;

                    FocusCallback autoFocusCallback = cameraManager.focusCallback;
                    autoFocusCallback.target = null;
                    autoFocusCallback.what = 0;
                    cameraManager.previewing = false;
                }
            } else
                cameraManager.getClass();

            DecodeThread thread = cameraThread.decodeThread;
            thread.getClass();

            try {
                // Waits until the decode thread signals readyLatch before its handler is used
                // below; an interrupt ends the wait early and is ignored.
                thread.readyLatch.await();
            } catch (InterruptedException ignored) {
            }

            // Posts R.id.dp to the decode thread's handler; join then blocks the main thread until
            // that thread has ended.
            Message
                    .obtain(thread.handler, R.id.dp)
                    .sendToTarget();

            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }

            // Drops any d6 and d5 messages still queued on the handler, so none of them runs after
            // cameraThread is cleared.
            cameraThread.removeMessages(R.id.d6);
            cameraThread.removeMessages(R.id.d5);

            cameraThread = null;
        }

        CameraManager.instance.getClass();

        // Before release, FlashControl.service, when it is set, is invoked through setFlashMethod
        // with false. The camera is then nulled so toggleFlash opens a fresh one.
        if (CameraManager.camera != null) {
            Object flashService = FlashControl.service;

            if (flashService != null) {
                Object[] parameters = {false};
                FlashControl.invoke(
                    FlashControl.setFlashMethod,
                    flashService,
                    parameters);
            }

            CameraManager.camera.release();
            CameraManager.camera = null;
        }

        getTag();
    }

    @Override
    public final void onResume() {
        super.onResume();

        SurfaceView surfaceView = findViewById(R.id.dx);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // Stays true unless openPreview fails; a failed open leaves cameraThread unset.
        boolean isPreviewAvailable = true;
        // If the surface survived the pause, the preview reopens at once; otherwise this activity
        // registers as the callback, and surfaceCreated does the same work later.
        if (surfaceReady) {
            try {
                CameraManager.instance.openPreview(surfaceHolder);
            } catch (IOException | RuntimeException exception) {
                isPreviewAvailable = false;
            }

            // The null check keeps a resume that finds a handler still set from starting a second
            // one.
            if (cameraThread == null && isPreviewAvailable) {
                cameraThread = new CaptureHandler(
                        this,
                        null,
                        null);
            }
        } else {
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored from API 11 on, where buffers
            // are set up automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        getTag();

        System.currentTimeMillis();
        // The result of getSystemService for the decoded name is cast to AudioManager, so any
        // other service type would throw ClassCastException here.
        AudioManager audio = ((AudioManager) getSystemService(
                StringDecoder.decode(decodeStringPayload(""))));

        audio.getRingerMode();
        resumed = true;

        getTag();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        getTag();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The flag ensures that only the first create after a destroy opens the preview, while
        // onResume leaves the opening to this callback whenever the flag is false.
        if (!surfaceReady) {
            surfaceReady = true;

            // If opening fails, surfaceReady stays true but no handler is made, so a later
            // onResume sees the flag and retries openPreview.
            try {
                CameraManager.instance.openPreview(holder);
            } catch (IOException | RuntimeException ex) {
                getTag();

                return;
            }

            if (cameraThread == null) {
                cameraThread = new CaptureHandler(
                        this,
                        null,
                        null);
            }
        }

        getTag();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again; the camera
        // itself is released in onPause, not here.
        surfaceReady = false;
        getTag();
    }
}
