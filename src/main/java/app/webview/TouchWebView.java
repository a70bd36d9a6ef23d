/*
 * Platform android.webkit.WebView that, in its constructor, becomes clickable and hands touches to
 * a UrlTouchListener built with 2 and this view. Every dispatched touch also goes to an optional
 * extra listener. Parents are barred from intercepting, except during moves of a gesture that
 * began at a raw x below BrowserUtils.counter / 5. canScrollHorizontally follows the real
 * horizontal scroll limits, and a static decoder unpacks Base64 text after its own separator.
 */
package app.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser.BrowserUtils;

import app.browser2.BrowserActivity;

import app.tasks.UrlTouchListener;

import java.util.Locale;

public class TouchWebView
        extends WebView {

    public float touchStartX;

    public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        // This replaces any earlier touch listener on the view; the extra listener in
        // touchListener is called separately from dispatchTouchEvent.
        setOnTouchListener(new UrlTouchListener(2, this));

        getWebTag();
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes
    // quotes, newlines and carriage returns; returns the value unchanged on failure.
    public static String decodeWebPayload(String value) {
        String result;
        try {
            Parcel.obtain();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Looper.getMainLooper();
            result = new String(decoded);
            getWebTag(); noOpPair("\u01da\u00f9\u0101", "\u01da\u00f9\u0101");
            // The split uses a regex, but the separator has no special characters; if it is
            // absent, index 1 is out of bounds and the catch returns the original input.
            result = result.split("\u01da\u00f9\u0101")[1];
        } catch (Exception exception) {
            getWebTag();
            return value;
        }

        Thread.yield();
        getWebTag(); getWebTag();
        ViewConfiguration.getPressedStateDuration();
        result = result.replace("\\'", "'");
        Locale.getDefault();
        getWebTag(); getWebTag(); noOpPair("\n", "\n");
        // Runs after the quote unescape and before \r removal, so an escaped \r\n pair ends as one
        // newline.
        result = result.replace("\\n", "\n");
        Thread.currentThread();
        getWebTag(); noOpPair("\\r", "\\r");
        getWebTag(); noOpPair("", "");
        result = result.replace("\\r", "");
        SystemClock.elapsedRealtime();
        getWebTag();

        return result;
    }

    public static void noOpPair(String first, String second) { }

    public static String getWebTag() {
        return "gpomko02ktmdne6zzx3hdtiwlh8zznz87r3de";
    }

    @Override
    public final void onScrollChanged(
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        getWebTag();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        getWebTag();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int currentScrollXLevel = computeHorizontalScrollOffset();
        int maximumScrollXLevel = computeHorizontalScrollRange();
        int extentScrollXLevel = computeHorizontalScrollExtent();

        // Range minus extent is the largest reachable offset; a range of 3000 and an extent of
        // 1000 give 2000.
        int availableScrollXRange = maximumScrollXLevel - extentScrollXLevel;

        // A page no wider than the view cannot scroll either way.
        if (availableScrollXRange == 0) return false;

        if (direction < 0) return currentScrollXLevel > 0;

        // The -1 stops one pixel short, so with 2000 an offset of 1999 already reports no more
        // room to the right.
        return currentScrollXLevel < availableScrollXRange - 1;
    }

    public void setWebViewPage(BrowserActivity activity) {
        getWebTag();
    }

    public void setParent(int page) {
        getWebTag();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        touchListener = listener;

        getWebTag();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Asked first, so parents cannot steal the gesture unless the move case below allows it.
        requestDisallowInterceptTouchEvent(true);

        if (touchListener != null) {
            // The extra listener is only notified; its boolean result does not stop the event from
            // reaching the WebView.
            touchListener.onTouch(this, event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Recorded on each new gesture; later moves compare against this raw x until the
                // next ACTION_DOWN.
                touchStartX = event.getRawX();
                event.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // With counter 500 the threshold is 100: a drag begun at x 80 lets parents
                // intercept, while one begun at x 120 keeps them out.
                requestDisallowInterceptTouchEvent(
                        touchStartX >= BrowserUtils.counter * 1.0F / 5.0F);
                break;
            }

            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }
}
