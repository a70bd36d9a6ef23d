// Launcher, not a test: Robolectric stands in for the Android host. It starts the app's screen
// through its real lifecycle, prints what the screen shows and writes a PNG of the window.
// Settings: -Dapp.NAME=value sets AppConfig.NAME (not the licence check's activationEnabled);
// -Dstart.screen=camera opens the scanner screen.
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser2.BrowserActivity;
import app.camera.activity.CameraFlashActivity;
import app.config.AppConfig;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (Field field : AppConfig.class.getFields()) {
            String value = System.getProperty("app." + field.getName());
            if (value == null || field.getName().equals("activationEnabled")) continue;
            if (field.getType() == boolean.class) field.setBoolean(null, Boolean.parseBoolean(value));
            else if (field.getType() == String.class) field.set(null, value);
        }
        boolean camera = "camera".equals(System.getProperty("start.screen"));
        Class<? extends Activity> screen = camera ? CameraFlashActivity.class : BrowserActivity.class;
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen);
        Activity activity = controller.get();
        try {
            controller.setup();
        } catch (RuntimeException e) {
            System.out.println("== start stopped: " + e);
        }
        long wait = Long.getLong("start.seconds", 4);
        for (long end = System.currentTimeMillis() + wait * 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(100);
        }
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? safeName(view) : "";
        String line = indent + view.getClass().getSimpleName() + id;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
