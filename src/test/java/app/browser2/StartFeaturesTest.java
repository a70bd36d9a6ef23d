/*
 * Robolectric tests for what the browser does at startup: the start page countdown and skip, the
 * privacy choice, a notice dialog, EventBus messages, a ping and the activation lock. Each test
 * sets static AppConfig flags, starts the activity and advances the main looper by controlled
 * amounts. Network features talk to a local HttpServer that counts its requests. @After puts every
 * changed flag back, clears ConfigMap, unregisters the activity and stops the server.
 */
package app.browser2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.browser.ConfigMap;
import app.browser.EventMessage;
import app.config.AppConfig;
import app.main.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFeaturesTest {
    /**
     * Captured per instance before each test runs, so restore() brings back the values the config
     * had before the test changed them.
     */
    private final boolean startPage = AppConfig.startPageEnabled, privacy = AppConfig.privacyEnabled;
    private final boolean notice = AppConfig.showNotice, ping = AppConfig.pingEnabled, pingShow = AppConfig.pingShowResponse;
    private final boolean activation = AppConfig.activationEnabled;
    private final String noticeUrl = AppConfig.noticeUrl, pingUrl = AppConfig.pingUrl, activationUrl = AppConfig.activationUrl;
    private BrowserActivity activity;
    private HttpServer server;
    /**
     * Incremented on the server's own thread, hence atomic; the tests read it from the test
     * thread.
     */
    private final AtomicInteger requests = new AtomicInteger();

    // Tests begin behind the activation check: it is off here, the activation tests turn it back on as shipped.
    @Before
    public void activationOff() {
        AppConfig.activationEnabled = false;
    }

    @After
    public void restore() {
        AppConfig.startPageEnabled = startPage;
        AppConfig.privacyEnabled = privacy;
        AppConfig.showNotice = notice;
        AppConfig.noticeUrl = noticeUrl;
        AppConfig.pingEnabled = ping;
        AppConfig.pingShowResponse = pingShow;
        AppConfig.pingUrl = pingUrl;
        AppConfig.activationEnabled = activation;
        AppConfig.activationUrl = activationUrl;
        // The privacy test stores the user's choice in ConfigMap.values; clearing it keeps that
        // choice from reaching the next test.
        ConfigMap.values.clear();
        if (activity != null) EventBus.getDefault().unregister(activity);
        if (server != null) server.stop(0);
    }

    private BrowserActivity start() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Advancing the main looper clock by 20 ms runs the startup messages due by then, without
        // running the longer start page countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }

    private String loaded() {
        return shadowOf((WebView) activity.x5WebView.getView()).getLastLoadedUrl();
    }

    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which the returned URL then reads back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // body.length() serves as the byte count because the bodies used here are single-byte
            // characters.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // Idles the main looper until the condition holds, for five seconds at most.
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; it does not fail on timeout, so each
        // caller asserts the condition itself afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The network answer arrives off the main thread but is handled through the main
            // looper, so each round drains it before checking again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startPageCountsDownThenLoadsTheHomePage() {
        AppConfig.startPageEnabled = true;
        start();
        assertEquals(View.VISIBLE, activity.bottomContainer.getVisibility());
        // With the start page on, nothing is loaded while the bottom container shows.
        assertNull(loaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1.1 s of fake time the countdown text reads "2s"; three more seconds end it, hide
        // the container and load the home page.
        assertEquals("2s", activity.titleTextView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
        assertEquals(activity.currentUrl, loaded());
    }

    @Test
    public void skippingTheStartPageLoadsOnceAndAgreeingRemembersTheChoice() {
        AppConfig.startPageEnabled = true;
        AppConfig.privacyEnabled = true;
        start();
        activity.findViewById(R.id.wvSingle_right).performClick();
        // Clicking the right button of the privacy overlay stores exactly one ConfigMap entry and
        // hides the overlay.
        assertEquals(1, ConfigMap.values.size());
        assertEquals(View.GONE, activity.overlayContainer.getVisibility());
        // Clicking the title skips the countdown at once and loads the home page.
        activity.findViewById(R.id.titleView).performClick();
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
        String first = loaded();
        activity.loadUrl("about:blank");
        // Four more seconds pass the time the countdown would have ended; about:blank staying
        // loaded shows the skip cancelled the countdown's own load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("about:blank", loaded());
        assertTrue(first.startsWith(AppConfig.homeUrl));
        // The left privacy button closes the activity.
        activity.findViewById(R.id.wvSingle_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeConfirmOpensTheNoticeUrl() {
        AppConfig.showNotice = true;
        AppConfig.noticeUrl = "http://localhost/notice";
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button of the notice dialog loads noticeUrl into the web view once the main
        // looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/notice", loaded());
    }

    @Test
    public void eventBusMessagesLoadUrlsAndEndTheStartPage() {
        AppConfig.startPageEnabled = true;
        start();
        EventBus.getDefault().post(new EventMessage(33221, "http://localhost/scanned"));
        // Code 33221 loads its URL with no looper idling; the camera tests post the same code with
        // a scanned URL.
        assertEquals("http://localhost/scanned", loaded());
        EventBus.getDefault().post(new EventMessage(332341));
        // Code 332341 ends the start page; 1.6 s of fake time is enough for the container to be
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
    }

    @Test
    public void pingShowsTheServersAnswer() throws Exception {
        AppConfig.pingEnabled = true;
        AppConfig.pingShowResponse = true;
        AppConfig.pingUrl = serve(200, "pong");
        start();
        // The ping answer arrives on a network thread, so the test waits until a toast shows the
        // body, then checks only one request was made.
        await(() -> "pong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pong", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests.get());
    }

    @Test
    public void expiredActivationLocksWithoutAskingTheServer() throws Exception {
        // Puts the activation check back to its shipped value after @Before turned it off.
        AppConfig.activationEnabled = activation;
        AppConfig.activationUrl = serve(200, "Sat, 1 Jan 2000 00:00:00 GMT");
        // The activity's own preferences file gets a stored date long past, so startup reads the
        // activation as expired.
        RuntimeEnvironment.getApplication().getSharedPreferences("app.browser2.BrowserActivity", 0)
                .edit().putString("", "Sat, 1 Jan 2000 00:00:00 GMT").commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The lock dialog cannot be cancelled, so the user cannot dismiss it and use the app.
        assertFalse(shadowOf(dialog).isCancelable());
        // The pause gives any stray request time to reach the server before the count is checked
        // as 0.
        Thread.sleep(200);
        assertEquals(0, requests.get());
    }

    @Test
    public void refusedActivationKeepsTheAppLockedAndRetryAsksAgain() throws Exception {
        AppConfig.activationEnabled = activation;
        AppConfig.activationUrl = serve(403, "refused");
        start();
        // The refusal comes back asynchronously, so the test waits until some dialog exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertFalse(shadowOf(refused).isCancelable());
        // An HTTP 403 answer shows the activation_refused text in a non-cancelable dialog.
        assertEquals(activity.getString(R.string.activation_refused), shadowOf(refused).getMessage().toString());
        // The negative button retries: a second request reaches the server and a new dialog
        // replaces the refused one.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        // One request at startup plus one for the retry.
        assertEquals(2, requests.get());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
