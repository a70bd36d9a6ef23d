/*
 * Robolectric tests that start the browser activity and check which URL its web view loaded first.
 * AppConfig's static fields are changed per test and put back afterwards. The helper builds the
 * activity, drains the main looper so the startup message builds the view and loads, then reads
 * the last URL from whichever view the config selected.
 */
package app.browser2;

import android.os.Looper;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * JUnit makes a new instance for each test, so these fields capture the static config before
     * the test body changes it, and restore() writes them back.
     */
    private final String home = AppConfig.homeUrl;
    private final boolean x5 = AppConfig.x5Enabled;
    private final boolean activation = AppConfig.activationEnabled;
    private BrowserActivity activity;

    // Other jobs' tests begin behind the activation check: it is off here and restored after.
    @Before
    public void activationOff() {
        AppConfig.activationEnabled = false;
    }

    @After
    public void restore() {
        AppConfig.homeUrl = home;
        AppConfig.x5Enabled = x5;
        AppConfig.activationEnabled = activation;
        // The default EventBus is shared by every test in the run, so the activity is taken off it
        // to keep it from receiving later tests' events.
        EventBus.getDefault().unregister(activity);
    }

    private String started() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Draining the main looper runs the queued startup message that builds the web view and
        // starts the load.
        shadowOf(Looper.getMainLooper()).idle();
        // The X5 wrapper's getView() is cast to the system WebView so Robolectric's shadow can
        // report the loaded URL.
        WebView shown = AppConfig.x5Enabled ? (WebView) activity.x5WebView.getView() : activity.systemWebViewWrapper;
        return shadowOf(shown).getLastLoadedUrl();
    }

    @Test
    public void startLoadsHomeUrlWithDeviceKey() {
        AppConfig.homeUrl = "http://localhost:8000/index.html";
        String loaded = started();
        assertTrue(loaded, loaded.startsWith("http://localhost:8000/index.html?"));
        assertEquals(loaded, activity.currentUrl);
        // More than one character past the home URL proves the appended part after the separator
        // is not empty.
        assertTrue(loaded.length() > AppConfig.homeUrl.length() + 1);
    }

    @Test
    public void systemWebViewSettingLoadsThroughTheSystemView() {
        AppConfig.x5Enabled = false;
        AppConfig.homeUrl = "http://localhost:8000/a?x=1";
        String loaded = started();
        assertTrue(loaded, loaded.startsWith("http://localhost:8000/a?x=1&"));
        // Reference equality checks the activity's current view is the system wrapper itself.
        assertTrue(activity.currentView == activity.systemWebViewWrapper);
    }
}
