/*
 * Static holder for a reflective flash service and method; invoke calls a method and swallows any
 * exception, so failures pass silently.
 */
package capture;

import java.lang.reflect.Method;

/** Legacy hardware-service hook for the flash light; nothing sets {@code service} here. */
public final class FlashControl {
    public static Object service;
    public static Method setFlashMethod;

    public static void invoke(Method m, Object target, Object[] args) {
        try {
            m.invoke(target, args);
        } catch (Exception ignored) {
        }
    }
}
