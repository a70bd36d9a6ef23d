/*
 * Overlay view for the camera preview that draws a square outline centered in its bounds, sized
 * from the view's current width and height on every draw.
 */
package app.core.ui.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** View laid over the camera preview; draws the viewfinder frame in its middle. */
public final class PreviewSurface extends View {
    public final Paint paint = new Paint();

    public PreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF00FF00);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is in pixels and is centered on the rectangle's edges.
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side is two thirds of the shorter edge: a 1080x1920 view gives 720, so the square
        // sits at left 180 and top 600.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
