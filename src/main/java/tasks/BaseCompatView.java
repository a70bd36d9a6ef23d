/*
 * View subclass that has only the two-argument constructor used when a view is inflated from
 * layout XML.
 */
package tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of {@link app.base.CompatView}.
 */
public class BaseCompatView extends View {

    public BaseCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
