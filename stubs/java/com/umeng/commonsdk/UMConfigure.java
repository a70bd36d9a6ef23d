// Stand-in for the Umeng analytics SDK (no registry serves it): the called members only; it sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Ignores its arguments and only sets initialized, whereas Umeng's init starts the SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
