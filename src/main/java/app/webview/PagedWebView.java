/*
 * WebView built on BaseWebView, so it inherits that class's click and touch setup, and it works
 * with parents that also handle horizontal drags. Each touch goes first to an optional extra
 * listener. The view then asks its parents not to intercept, and on each move lets them intercept
 * again only when the gesture began at a raw x below BrowserUtils.counter / 5.
 * canScrollHorizontally reports the page's real horizontal limits, and a static Base64 decoder
 * with its own separator is included.
 */
package app.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.BrowserUtils;

import app.browser2.BrowserActivity;

import app.base.BaseWebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PagedWebView
        extends BaseWebView {

    /**
     * Raw screen x of the last ACTION_DOWN, compared with the threshold on every move.
     */
    public float touchStartX;

    /**
     * Extra listener set through setOnTouchListenerWebview; null means there is none.
     */
    public View.OnTouchListener touchListener;

    public PagedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getTag2();
    }

    public static void noOpPair2(String first, String second) { }

    // Base64-decodes the value, keeps the part after the separator and unescapes
    // quotes, newlines and carriage returns; returns the value unchanged on failure.
    public static String decodePayload(String value) {
        String result;
        try {
            Locale.getDefault();
            result = new String(Base64.decode(value, Base64.DEFAULT));
            getTag2(); SystemClock.elapsedRealtime();
            // The separator is matched literally, since it has no regex metacharacters; without
            // it, parts[1] throws and the Base64 input is returned.
            String[] parts = result.split("fa\u0115"); ViewConfiguration.getPressedStateDuration();
            result = parts[1];
        } catch (Exception exception) {
            getTag2();
            return value;
        }

        Locale.getDefault();
        getTag2(); noOpPair2("\\'", "\\'");
        getTag2(); noOpPair2("'", "'");
        result = result.replace("\\'", "'");
        Thread.yield();
        getTag2(); ViewConfiguration.getPressedStateDuration();
        getTag2(); ViewConfiguration.getLongPressTimeout();
        result = result.replace("\\n", "\n");
        Parcel.obtain();
        getTag2(); noOpPair2("\\r", "\\r");
        getTag2(); noOpPair2("", "");
        // \r is removed only after \n has become a newline, so "a\r\nb" turns into "a", newline,
        // "b".
        result = result.replace("\\r", "");
        TimeUnit.values();
        getTag2();

        return result;
    }

    public static String getTag2() {
        return "k1l4hvnhrhq5cw2uep02w186mc5iscu9a9h_4z30g4if_o";
    }

    @Override
    public final void onScrollChanged(
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        getTag2();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        getTag2();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int currentScrollXLevel = computeHorizontalScrollOffset();
        int maximumScrollXLevel = computeHorizontalScrollRange();
        int extentScrollXLevel = computeHorizontalScrollExtent();

        // The farthest offset is range minus extent; a range of 1200 and an extent of 400 give
        // 800.
        int availableScrollXRange = maximumScrollXLevel - extentScrollXLevel;

        if (availableScrollXRange == 0) return false;

        if (direction < 0) return currentScrollXLevel > 0;

        // With 800, right scrolling is allowed while the offset is below 799, so the last pixel
        // already counts as the edge; left scrolling is allowed while the offset is above 0.
        return currentScrollXLevel < availableScrollXRange - 1;
    }

    public void setWebViewPage(BrowserActivity activity) {
        getTag2();
    }

    public void setParent(int offsetX) {
        getTag2();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        touchListener = listener;

        getTag2();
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
        // Set before anything else, so by default no parent takes this gesture; the move case
        // below may relax it.
        requestDisallowInterceptTouchEvent(true);

        if (touchListener != null) {
            // The listener sees every event, but its return value is ignored and the event still
            // reaches the WebView.
            touchListener.onTouch(this, event);
        }

        // getAction is compared whole, so secondary-pointer down and up events fall into default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getRawX();
                event.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // With counter 1000 the threshold is 200: a drag that started at x 150 lets
                // parents intercept, while one that started at x 250 keeps them out.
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
