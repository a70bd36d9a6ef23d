/*
 * Robolectric tests for the browser's file handling: page file choosers, downloads of images and
 * links, data URLs saved through the JavaScript bridge, long-press menus and the clipboard task.
 * Each test starts the activity with the X5 view or the system view, then drives the listeners
 * Robolectric recorded on that view. The callback value lands in got, results are fed back with
 * receiveResult, and dialogs are read from ShadowAlertDialog. Static config and
 * StartupApplication.enabled are captured per instance and restored after each test.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.browser2.BrowserActivity;
import app.browser2.StartupApplication;
import app.config.AppConfig;
import app.tasks.DownloadClickListener;
import app.web2.X5JsBridge;
import download.TransferInfo;

import static android.webkit.WebView.HitTestResult.IMAGE_TYPE;
import static android.webkit.WebView.HitTestResult.UNKNOWN_TYPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private final boolean x5 = AppConfig.x5Enabled, allow = AppConfig.allowDownload, menu = AppConfig.menuEnabled,
            clear = AppConfig.clearClipboard, enabled = StartupApplication.enabled;
    private final boolean activation = AppConfig.activationEnabled;
    private static final String IMG = "http://127.0.0.1:9/p.png", DATA = "data:text/plain;base64,aGVsbG8=";
    private BrowserActivity activity;
    private WebView view;
    /**
     * "none" means the page callback was never called, which keeps it apart from a call that
     * passed null.
     */
    private Object got = "none";

    // Environment.isExternalStorageManager() reads the first external folder; Robolectric has none.
    @Before
    public void storage() {
        // Giving Robolectric an external folder lets the storage-manager check run instead of
        // failing on a missing folder.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    // Other jobs' tests begin behind the activation check: it is off here and restored after.
    @Before
    public void activationOff() {
        AppConfig.activationEnabled = false;
    }

    @After
    public void restore() {
        AppConfig.x5Enabled = x5;
        AppConfig.activationEnabled = activation;
        AppConfig.allowDownload = allow;
        AppConfig.menuEnabled = menu;
        AppConfig.clearClipboard = clear;
        StartupApplication.enabled = enabled;
        if (activity != null) EventBus.getDefault().unregister(activity);
    }

    private void start(boolean x5) {
        AppConfig.x5Enabled = x5;
        // The forbidden-download test starts twice, so the earlier activity is unregistered before
        // a new one registers on the shared bus.
        if (activity != null) EventBus.getDefault().unregister(activity);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle();
        // The X5 wrapper's inner WebView is used so Robolectric's WebView shadow can be queried
        // either way.
        view = x5 ? (WebView) activity.x5WebView.getView() : activity.systemWebViewWrapper;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, then a hard assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(int item) {
        // The options dialog shows a list; clicking position item on its ListView runs the
        // dialog's item listener.
        shadowOf((ListView) shadowOf(dialog()).getView()).performItemClick(item);
    }

    // The page asks for a file; item `which` of the options dialog is picked.
    private IntentForResult choose(int which) {
        // The chooser call must return true to claim the request; the lambda stores whatever the
        // page would receive in got.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> got = v, null));
        pick(which);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void storageManager(int mode) {
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        // Setting this op for the app's own uid makes the storage-manager check pass on
        // MODE_ALLOWED and fail on MODE_IGNORED.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    private View.OnLongClickListener longPressOn(int type, String extra) {
        // The long-press handlers read the hit-test result, so setting it here decides what they
        // think was pressed.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        return shadowOf(view).getOnLongClickListener();
    }

    @Test
    public void pickedFileReachesThePageCallback() {
        start(true);
        IntentForResult request = choose(1);
        // Item 1 of the options dialog starts the picker with request code 10000; item 0, the
        // camera, uses 11.
        assertEquals(10000, request.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) got);
        // The array callback is cleared after delivery, so a later result has nothing stale to
        // reach.
        assertNull(activity.uploadCallbackArray);
    }

    @Test
    public void photoReachesThePageCallbackAsFileProviderUri() throws Exception {
        // FileProvider keeps the first files folder it sees; each Robolectric test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        start(true);
        IntentForResult request = choose(0);
        assertEquals(11, request.requestCode);
        Uri photo = activity.cameraUri;
        // The camera Uri is prepared before launch and served by the app's FileProvider under its
        // files path.
        assertTrue(photo.toString(), photo.toString().startsWith("content://app.main/files/"));
        // A camera result carries no data; the Uri prepared before launch is what the page
        // receives.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, (Uri[]) got);
        // The older single-file chooser path gets a plain Uri rather than an array.
        shadowOf(view).getWebChromeClient().openFileChooser(v -> got = v, "", "");
        pick(0);
        // This path starts its activity without a request code, so the started intent is looked up
        // with getNextStartedActivity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(activity.cameraUri, got);
        assertNull(activity.uploadCallback);
    }

    @Test
    public void olderPagesGetTheOnePickedUri() {
        start(true);
        shadowOf(view).getWebChromeClient().openFileChooser(v -> got = v, "", "");
        pick(1);
        Uri picked = Uri.parse("content://media/external/images/2");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got);
        assertNull(activity.uploadCallback);
    }

    @Test
    public void cancelledChooserGivesThePageNull() {
        start(true);
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> got = v, null));
        dialog().cancel();
        // Dialog.cancel() delivers its listener through a message, so the looper must run before
        // the null reaches the page.
        idle();
        assertNull(got);
        // The sentinel is reset so the cancelled-result check below sees a fresh call.
        got = "none";
        IntentForResult request = choose(2);
        // Item 2 wraps a content picker in a chooser; the inner intent asks for any type.
        assertEquals("*/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(got);
    }

    @Test
    public void systemViewChooserGetsEveryPickedUri() {
        start(false);
        IntentForResult request = choose(2);
        Uri a = Uri.parse("content://f/a"), b = Uri.parse("content://f/b");
        // Two items in the ClipData stand for a multiple pick; the system view's callback receives
        // both Uris in order.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{a, b}, (Uri[]) got);
        // The system view's callback is cleared after delivery, like the X5 one.
        assertNull(activity.uploadCallbackNative);
    }

    @Test
    public void savedImageDownloadsFromServerIntoDownloadsAndShowsSavedDialog() throws Exception {
        // Five bytes make the progress line read "5B/5B"; the server answers only on /f/a.bin.
        byte[] body = {1, 2, 3, 4, 5};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f/a.bin", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            start(true);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f/a.bin";
            assertTrue(longPressOn(IMAGE_TYPE, url).onLongClick(view));
            // Item 0 of the image menu saves the image; the footer shows during the download and
            // hides when it ends.
            shadowOf(dialog()).clickOnItem(0);
            assertEquals(View.VISIBLE, activity.footerView.getVisibility());
            await(() -> activity.footerView.getVisibility() == View.GONE);
            // The file keeps the last path segment of the URL as its name, in the public Downloads
            // folder.
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.bin");
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertTrue(activity.titleView.getText().toString().startsWith("a.bin\n5B/5B ("));
            assertEquals("Download finished: " + saved, ShadowToast.getTextOfLatestToast());
            AlertDialog done = dialog();
            assertEquals("File saved to " + saved, shadowOf(done).getMessage().toString());
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(done.isShowing());
            // A finished transfer that names its folder but no file is still reported, with no saved dialog.
            TransferInfo folderOnly = new TransferInfo();
            folderOnly.path = saved.getParent();
            folderOnly.pathIsDirectory = true;
            // The listener wraps the same URL; onCompleted is called directly, without any
            // network.
            new TransferProgressCallback(new DownloadClickListener(activity, url, 2)).onCompleted(folderOnly);
            idle();
            assertEquals("Download finished: null", ShadowToast.getTextOfLatestToast());
            // The same dialog object is still the latest, so this finished transfer opened no new
            // dialog.
            assertSame(done, dialog());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void forbiddenDownloadShowsMessageAndHandsLinkToBrowser() throws Exception {
        AppConfig.allowDownload = false;
        String link = "http://127.0.0.1:9/a.zip";
        for (boolean x5 : new boolean[]{true, false}) {
            start(x5);
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "b";
            browser.activityInfo.name = "b.Browser";
            browser.activityInfo.applicationInfo = new ApplicationInfo();
            // A resolvable activity is registered so the forbidden link can be handed on, and the
            // started intent must name that class.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("", null).addCategory(""), browser);
            // The same listener path is checked for the X5 view and the system view in turn.
            shadowOf(view).getDownloadListener().onDownloadStart(link, "", "", "", 0);
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals("Downloads are not allowed", ShadowToast.getTextOfLatestToast());
            Intent handed = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse(link), handed.getData());
            assertEquals("b.Browser", handed.getComponent().getClassName());
        }
        AppConfig.allowDownload = true;
        shadowOf(view).getDownloadListener().onDownloadStart(link, "", "", "", 0);
        // With downloads allowed, the unreachable link fails asynchronously, so the test waits for
        // the failure toast.
        await(() -> "This link cannot be downloaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dataUrlFromThePageLandsAsFileWithItsBytes() throws Exception {
        start(true);
        // The hidden folder and extension placeholder are "": the file is written in the working
        // directory and then renamed with ".bin" (its guessed type) put around every character.
        File saved = new File("a.txt".replace("", ".bin"));
        try {
            ((X5JsBridge) shadowOf(view).getJavascriptInterface("")).down(DATA, "a.txt");
            // The file holds the decoded payload of the data URL, and the name first written no
            // longer exists after the rename.
            assertArrayEquals("hello".getBytes(), Files.readAllBytes(saved.toPath()));
            assertFalse(new File("a.txt").exists());
            assertEquals("Saved to " + saved, ShadowToast.getTextOfLatestToast());
        } finally {
            saved.delete();
            new File("a.txt").delete();
        }
    }

    @Test
    public void bridgeRefusesBadNamesWaitsForStorageAndTakesPageSource() {
        start(true);
        X5JsBridge bridge = (X5JsBridge) shadowOf(view).getJavascriptInterface("");
        for (String name : new String[]{"../b.txt", "b", ""}) {
            int toasts = ShadowToast.shownToastCount();
            bridge.down(DATA, name);
            // Each rejected name must give exactly one toast, which the counter checks by its
            // difference.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("", ShadowToast.getTextOfLatestToast());
        }
        // With storage access refused, the bridge asks for it in a dialog and writes no file.
        storageManager(AppOpsManager.MODE_IGNORED);
        bridge.down(DATA, "b.txt");
        assertEquals("Storage access is needed to save files.", shadowOf(dialog()).getMessage().toString());
        assertFalse(new File("b.txt").exists());
        // getSource flips the StartupApplication.enabled flag, and restore() puts it back after
        // the test.
        bridge.getSource("true");
        assertTrue(StartupApplication.enabled);
        bridge.getSource("false");
        assertFalse(StartupApplication.enabled);
    }

    @Test
    public void longPressOnImageCopiesOrOpensItsLink() {
        start(true);
        View.OnLongClickListener handler = longPressOn(IMAGE_TYPE, IMG);
        assertTrue(handler.onLongClick(view));
        // Item 2 of the image menu copies the link to the clipboard; item 1 loads it in the same
        // view.
        shadowOf(dialog()).clickOnItem(2);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(IMG, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(handler.onLongClick(view));
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(IMG, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void systemViewLongPressNeedsImageStorageAndMenu() {
        start(false);
        // A press on anything but an image returns false, so the system's default long-press
        // handling goes on.
        assertFalse(longPressOn(UNKNOWN_TYPE, null).onLongClick(view));
        View.OnLongClickListener handler = longPressOn(IMAGE_TYPE, IMG);
        storageManager(AppOpsManager.MODE_IGNORED);
        // With storage refused, the press returns false and a storage dialog is shown instead of
        // the menu.
        assertFalse(handler.onLongClick(view));
        AlertDialog asked = dialog();
        assertEquals("Storage access is needed to save files.", shadowOf(asked).getMessage().toString());
        storageManager(AppOpsManager.MODE_ALLOWED);
        AppConfig.menuEnabled = false;
        // With the menu off, the press is still consumed but opens no dialog, so the latest dialog
        // stays the storage one.
        assertTrue(handler.onLongClick(view));
        assertSame(asked, dialog());
        AppConfig.menuEnabled = true;
        assertTrue(handler.onLongClick(view));
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(IMG, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void clipboardTaskStartsOnceAndKeepsReposting() {
        AppConfig.clearClipboard = true;
        start(true);
        // Message 0 with clipboard clearing on creates and posts the task on the first try.
        activity.delayedHandler.sendEmptyMessage(0);
        idle();
        ClipboardClearTask task = activity.delayedHandler.clipboardTask;
        assertNotNull(task);
        // A second message 0 must not replace the task; after five seconds of fake time the same
        // task is still queued, so it keeps reposting itself.
        activity.delayedHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertSame(task, activity.delayedHandler.clipboardTask);
        assertTrue(activity.delayedHandler.hasCallbacks(task));
    }
}
