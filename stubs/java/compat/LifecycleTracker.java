// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package compat;

import android.app.Application;

public abstract class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public Object token;
}
