/*
 * Application subclass that sets up shared state when the process starts. It stores itself, a
 * Handler on the main looper and the main thread's id in static fields for other code. It
 * pre-initializes Umeng only when an app key is configured, and starts loading the X5 web core
 * asynchronously. The callback then reports whether X5 is in use.
 */
package app.browser2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import app.config.AppConfig;

/**
 * The application: keeps the main-thread handler and the shared flags, and starts the X5 core.
 */
public class StartupApplication extends Application {
    public static StartupApplication instance;
    public static Handler mainHandler;
    public static int mainThreadId;
    // true once the X5 core has finished loading
    public static boolean initialized;
    // true while a page shows a full-screen view
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // onCreate runs on the main thread, so myTid here is the main thread's id.
        mainThreadId = Process.myTid();
        if (!"".equals(AppConfig.umengAppKey)) {
            UMConfigure.preInit(this, AppConfig.umengAppKey, "");
        }
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // isX5 is false when the X5 core is not used, which leaves initialized false.
                initialized = isX5;
            }
        });
    }
}
