/*
 * On a press or release, requests focus for the touched view if it lacks focus. It then returns
 * false so the view still handles the touch itself, including scrolling and clicks.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the touched view the focus, so that the keyboard reaches the page's fields; type 1 is
 * the URL field, 2 the system web view, 3 the X5 one.
 */
public final class UrlTouchListener implements View.OnTouchListener {
    public final int type;
    public final Object owner;

    public UrlTouchListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        // Returning true would consume the event and stop the view's own touch handling.
        return false;
    }
}
