// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package app.tasks;

import android.view.View;

public abstract class OverflowPopup {
    public View anchorView;

    public abstract boolean isShowing();

    public abstract void showPopup(int x, int y, boolean useOffsets, boolean showTitle);
}
