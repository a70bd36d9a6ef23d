/*
 * Background looper thread that decodes camera preview frames with ZXing. CaptureHandler starts it
 * and waits on readyLatch until run has created handler. Frames then arrive as scan_decode
 * messages and are decoded one at a time in queue order, each producing exactly one reply: d6 with
 * the text, or d5 when nothing was found. A dp message quits the looper and ends the thread.
 */
package decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.main.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Worker thread that decodes preview frames (message scan_decode: YUV bytes, width, height) and
 * answers the CaptureHandler with d6 (text) or d5 (nothing found); dp quits it.
 */
public final class DecodeThread extends Thread implements Handler.Callback {
    /**
     * Counted down once in run, after handler is set; the creator awaits it before posting
     * messages.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final CaptureHandler captureHandler;
    public final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Written on this thread in run and read by other threads only after the latch, which orders
     * the write before those reads.
     */
    public Handler handler;

    public DecodeThread(CaptureHandler captureHandler, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        this.captureHandler = captureHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats != null ? decodeFormats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    @Override
    public void run() {
        // Looper.prepare must come before a Handler is created on this thread; Looper.loop blocks
        // until the looper is quit.
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this);
        readyLatch.countDown();
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == R.id.scan_decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.dp) {
            Looper.myLooper().quit();
        }
        // Every message is reported as handled, and unknown codes are ignored.
        return true;
    }

    public void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState reuses the hints set in the constructor instead of resetting them
            // for each call.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignored) {
        } finally {
            // Resets the reader after every attempt, found or not, so no state carries over to the
            // next frame.
            reader.reset();
        }
        if (result != null) {
            Message.obtain(captureHandler, R.id.d6, result.getText()).sendToTarget();
        } else {
            // A frame with no code still gets a reply, and CaptureHandler answers it by requesting
            // another frame.
            Message.obtain(captureHandler, R.id.d5).sendToTarget();
        }
    }
}
