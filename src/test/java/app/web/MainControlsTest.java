/*
 * Robolectric tests that drive BrowserActivity's toolbar and back key through the WebView shadow
 * that shows the page: URL bar, go, back and forward, home, logo, the menu popup with its settings
 * and exit items, and exit prompts. Every test calls start() before touching a or w. start()
 * builds a fresh activity, drains the main looper, picks the X5-backed or system view by
 * AppConfig.x5Enabled and gives it one history entry. Static AppConfig flags and
 * BrowserActivity.lastBackPressTime are copied when the test instance is built and put back in
 * restore(), and activation is switched off before each test.
 */
package app.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser2.BrowserActivity;
import app.browser2.StartupApplication;
import app.config.AppConfig;
import app.main.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainControlsTest {
    private static final String URL = "http://127.0.0.1:1/typed";
    /**
     * JUnit builds a new instance for each test method, so these copies hold the values in force
     * before this test changed any of them.
     */
    private final boolean x5 = AppConfig.x5Enabled, exitDialog = AppConfig.confirmExitDialog;
    private final long lastBack = BrowserActivity.lastBackPressTime;
    private final boolean activation = AppConfig.activationEnabled;
    private BrowserActivity a;
    /**
     * Set by start(): the view behind a.x5WebView when X5 is on, otherwise the activity's system
     * wrapper; its shadow records loads and history calls.
     */
    private WebView w;

    // Other jobs' tests begin behind the activation check: it is off here and restored after.
    @Before
    public void activationOff() {
        AppConfig.activationEnabled = false;
    }

    @After
    public void restore() {
        AppConfig.x5Enabled = x5;
        AppConfig.activationEnabled = activation;
        AppConfig.confirmExitDialog = exitDialog;
        BrowserActivity.lastBackPressTime = lastBack;
        // Reset to false rather than restored from a copy; backKeyLeavesFullScreenVideoAndGoesBack
        // expects false after the back key.
        StartupApplication.enabled = false;
        // Takes the last activity off the default EventBus, a process-wide singleton, so posts in
        // later tests do not reach it.
        stop();
    }

    private void stop() {
        // a is still null when a test failed before start() ran.
        if (a != null) EventBus.getDefault().unregister(a);
    }

    private void start() {
        // The looping tests call start() once per web view kind, so the first activity must leave
        // the EventBus before the second is built.
        stop();
        // setup() runs the activity through create, start, resume and visible.
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Runs work the activity posted while starting, so the views are settled before any
        // assertion.
        idle();
        w = AppConfig.x5Enabled ? (WebView) a.x5WebView.getView() : a.systemWebViewWrapper;
        // With only this entry the view stands at index 0, so canGoBack is false and the back key
        // asks to exit; one more push makes going back possible.
        shadowOf(w).pushEntryToHistory("http://127.0.0.1:1/a");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void backKey() {
        // A full press, down then up, followed by a drain of the main looper, so any dialog, toast
        // or navigation the press posts has happened before the caller asserts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void typedUrlAndGoLoadsIt() {
        start();
        a.urlEdit.setText(URL);
        a.goButton.performClick();
        // The typed text already has a scheme, so this checks only that a complete URL is loaded
        // as typed.
        assertEquals(URL, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void enterInUrlBarLoadsIt() {
        start();
        a.urlEdit.setText(URL);
        // Focus comes first so the Enter key passed through the activity's dispatch reaches the
        // URL field; only ACTION_DOWN is sent, so the load happens on key down.
        a.urlEdit.requestFocus();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(URL, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void receivedTitleShowsInTheBar() {
        // The title is sent to the system shadow's chrome client, so this test pins the system
        // view.
        AppConfig.x5Enabled = false;
        start();
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, URL);
        assertEquals(URL, a.urlEdit.getText().toString());
        // The bar now holds text, which is why go is enabled.
        assertTrue(a.goButton.isEnabled());
    }

    @Test
    public void urlBarSelectsAllOnFocusAndGoNeedsText() {
        start();
        a.urlEdit.setText(URL);
        a.urlEdit.requestFocus();
        // Focusing selects the whole text: from 0 to URL.length(), which is 24 for this URL.
        assertEquals(0, a.urlEdit.getSelectionStart());
        assertEquals(URL.length(), a.urlEdit.getSelectionEnd());
        a.urlEdit.setText("");
        // Go follows whether the bar is empty; a single character is enough to enable it.
        assertFalse(a.goButton.isEnabled());
        a.urlEdit.setText("x");
        assertTrue(a.goButton.isEnabled());
    }

    @Test
    public void backAndForwardButtonsWalkHistoryAndDimWhatCannotBeUsed() {
        for (boolean useX5 : new boolean[]{true, false}) {
            AppConfig.x5Enabled = useX5;
            start();
            // History is now a then b, with the view on b.
            shadowOf(w).pushEntryToHistory("http://127.0.0.1:1/b");
            a.backButton.performClick();
            assertEquals(1, shadowOf(w).getGoBackInvocations());
            // After going back to a, back cannot be used (alpha 120) and forward can (alpha 255);
            // going forward then swaps the two.
            assertEquals(120, a.backButton.getImageAlpha());
            assertEquals(255, a.forwardButton.getImageAlpha());
            a.forwardButton.performClick();
            assertEquals(1, shadowOf(w).getGoForwardInvocations());
            assertEquals(255, a.backButton.getImageAlpha());
            assertEquals(120, a.forwardButton.getImageAlpha());
        }
    }

    @Test
    public void homeLoadsTheStartUrlAndLogoReloads() {
        start();
        a.urlEdit.setText(URL);
        // The typed load comes first, so the last loaded URL has to change for the home check to
        // pass.
        a.goButton.performClick();
        a.homeButton.performClick();
        // Home loads a.currentUrl.
        assertEquals(a.currentUrl, shadowOf(w).getLastLoadedUrl());
        a.logoView.performClick();
        // The shadow counts exactly one reload, so nothing earlier in this test reloaded.
        assertEquals(1, shadowOf(w).getReloadInvocations());
    }

    @Test
    public void menuShowsPopupAndExitItemFinishes() {
        start();
        a.menuButton.performClick();
        assertTrue(a.popupMenu.isShowing());
        a.popupMenu.getContentView().findViewById(R.id.menu_exit).performClick();
        assertFalse(a.popupMenu.isShowing());
        // isFinishing() is true once finish() was called.
        assertTrue(a.isFinishing());
    }

    /**
     * Opens the menu and picks settings; the popup closes, and the dialog it opens is the latest
     * ShadowDialog saw, returned while it is showing.
     */
    private Dialog settings() {
        a.menuButton.performClick();
        a.popupMenu.getContentView().findViewById(R.id.menu_settings).performClick();
        assertFalse(a.popupMenu.isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void settingsItemOffersThreeChoicesAndFilePickerStartsChooser() {
        start();
        Dialog d = settings();
        // The dialog's list is found by walking its decor view.
        ListView list = findList(d.getWindow().getDecorView());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(a.getString(R.string.prompt_cancel), list.getAdapter().getItem(2));
        // Clicking position 2 starts an activity for result with request code 10000 and dismisses
        // the dialog.
        list.performItemClick(null, 2, 2);
        assertEquals(10000, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertFalse(d.isShowing());
    }

    /**
     * Depth-first search in child order that returns the first ListView met, or null when the tree
     * has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void cancellingTheSettingsDialogCancelsAPendingUpload() {
        start();
        // A one-slot array lets the lambda store what it received; "none" tells a callback never
        // called apart from one called with null.
        Object[] got = {"none"};
        a.uploadCallbackArray = value -> got[0] = value;
        // cancel(), not dismiss(), takes the cancel path: after idle the pending callback has
        // received null and the activity has cleared its reference.
        settings().cancel();
        idle();
        assertNull(got[0]);
        assertNull(a.uploadCallbackArray);
    }

    @Test
    public void backKeyGoesBackInTheWebView() {
        for (boolean useX5 : new boolean[]{true, false}) {
            AppConfig.x5Enabled = useX5;
            start();
            // A second entry makes going back possible, so the back key goes back in the view and
            // no exit dialog appears.
            shadowOf(w).pushEntryToHistory("http://127.0.0.1:1/b");
            backKey();
            assertEquals(1, shadowOf(w).getGoBackInvocations());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void backKeyWithoutHistoryAsksBeforeExit() {
        start();
        backKey();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.exit_prompt_message), shadowOf(d).getMessage());
        // Negative closes the prompt and keeps the activity running; the second back press shows a
        // new prompt whose positive button finishes it.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing() || a.isFinishing());
        backKey();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutExitDialogFirstBackShowsPressAgainToast() {
        AppConfig.confirmExitDialog = false;
        BrowserActivity.lastBackPressTime = -10_000; // long ago: a press within 2 s would System.exit
        start();
        // The first press only shows the press-again toast: no dialog and no finish.
        backKey();
        assertEquals(a.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backKeyLeavesFullScreenVideoAndGoesBack() {
        AppConfig.x5Enabled = false;
        start();
        shadowOf(w).pushEntryToHistory("http://127.0.0.1:1/b");
        // The custom view callback is empty, so leaving full screen can be seen only through the
        // activity's own views.
        shadowOf(w).getWebChromeClient().onShowCustomView(new View(a), () -> { });
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        // One back press leaves full screen (toolbar visible again, StartupApplication.enabled
        // false) and also goes back once in the web view.
        backKey();
        assertFalse(StartupApplication.enabled);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
