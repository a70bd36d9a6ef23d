// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package compat;

import java.lang.reflect.Method;

public final class ActivityRestarter {
    public static Method stopWithReasonMethod;
    public static Method stopMethod;
}
