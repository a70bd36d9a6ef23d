/*
 * Runnable whose work is chosen by type, with target's class depending on it. For 7, target is a
 * TransferProgressCallback whose starter's activity is a BrowserActivity. For 10 and 11, it is a
 * TaskRunner carrying the host in arg1 and the URL in arg2. For 12, it is the scanner activity.
 * Case 12 decodes the picked image with ZXing on whatever thread runs it and posts the outcome to
 * the scanner's UI thread. Any other type does nothing.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import app.browser.EventMessage;
import app.browser2.BrowserActivity;
import app.camera.activity.CameraFlashActivity;
import app.main.R;
import app.web.TransferProgressCallback;
import app.web.DownloadStarter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import dialog.Dispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * Runnable whose work is selected by {@code type}: 7 hides the download footer, 10 and 11 hand a
 * link that was not downloaded to the browser, 12 decodes the image picked on the scanner screen.
 */
public final class FollowUpTask implements Runnable {
    public final int type;
    public final Object target;

    public FollowUpTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 7:
                // A target of another class throws ClassCastException.
                BrowserActivity owner = (BrowserActivity) ((TransferProgressCallback) this.target).starter.activity;
                // GONE also frees the footer's layout space, unlike INVISIBLE.
                owner.footerView.setVisibility(View.GONE);
                return;
            case 10:
            case 11: {
                TaskRunner runner = (TaskRunner) this.target;
                // Type 10 reads the browser from a Dispatcher's browser field and 11 from a
                // DownloadStarter's panel field; arg2 must be the URL as a String.
                BrowserActivity host = this.type == 10 ? ((Dispatcher) runner.arg1).browser : ((DownloadStarter) runner.arg1).panel;
                BrowserActivity.openInBrowser(host, (String) runner.arg2);
                return;
            }
            case 12: {
                CameraFlashActivity scanner = (CameraFlashActivity) this.target;
                String text = null;
                // decodeFile returns null for a missing or undecodable file, which skips decoding
                // and ends in the toast.
                Bitmap picture = BitmapFactory.decodeFile(scanner.pickedImagePath);
                if (picture != null) {
                    int width = picture.getWidth();
                    int height = picture.getHeight();
                    // This is a full-size copy, one int per pixel: a 4000x3000 image needs
                    // 12,000,000 ints, about 48 MB.
                    int[] pixels = new int[width * height];
                    picture.getPixels(pixels, 0, width, 0, 0, width, height);
                    try {
                        // HybridBinarizer turns the luminance into black and white, and
                        // MultiFormatReader then tries each format it supports. A ReaderException
                        // means nothing was found, so text stays null.
                        text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                                new RGBLuminanceSource(width, height, pixels)))).getText();
                    } catch (ReaderException ignored) {
                    }
                }
                // Copied into an effectively final local for the UI lambda.
                String found = text;
                scanner.runOnUiThread(() -> {
                    // Dismissed in both outcomes, so progressDialog must already be set before
                    // this task runs.
                    scanner.progressDialog.dismiss();
                    if (found != null) {
                        // Code 33221 asks the browser to load the text as a URL; the scanner then
                        // closes.
                        EventBus.getDefault().post(new EventMessage(33221, found));
                        scanner.finish();
                    } else {
                        Toast.makeText(scanner, R.string.no_qr_code, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            default:
                return;
        }
    }
}
