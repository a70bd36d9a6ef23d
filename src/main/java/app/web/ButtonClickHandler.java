/*
 * Routes every click on the main screen's buttons to one action on the shared BrowserActivity,
 * picked by the button code given at construction, so each button gets its own handler instance.
 * Back, forward and reload choose between the X5 web view and the system web view wrapper by
 * checking which one is the activity's current view. The agree button hides the privacy overlay
 * and starts a three-second splash countdown, and the end of that countdown hides the start page.
 */
package app.web;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;

import app.browser.ConfigMap;
import app.browser2.BrowserActivity;
import app.browser2.TextDecoder;
import app.config.AppConfig;
import app.base.BaseWebView;

/**
 * Click handler of the main screen's buttons; {@code button} says which one:
 * 0 skip start page, 1 close download bar, 2 show downloads, 3 settings, 4 back, 5 forward,
 * 6 exit, 7 go, 8 menu, 9 home, 10 reload, 11 agree, 12 disagree, 13 close privacy page, 14 privacy page.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int button;

    public ButtonClickHandler(BrowserActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // True when the X5 view is shown; cases 4, 5 and 10 use it to send the call to the web
        // view that is actually visible.
        boolean x5 = activity.currentView instanceof BaseWebView;
        switch (this.button) {
            case 0:
                CountdownTimerHandler.hideStartPage(activity);
                return;
            case 1:
                activity.footerView.setVisibility(View.GONE);
                return;
            case 2:
                activity.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                return;
            case 3:
                activity.popupMenu.dismiss();
                activity.showOptionsDialog();
                return;
            case 4:
                // Moves only when there is history, so a back click on the first page changes
                // nothing and still calls updateNavButtons.
                if (x5 && activity.x5WebView.canGoBack()) activity.x5WebView.goBack();
                else if (!x5 && activity.systemWebViewWrapper.canGoBack()) activity.systemWebViewWrapper.goBack();
                activity.updateNavButtons();
                return;
            case 5:
                if (x5 && activity.x5WebView.canGoForward()) activity.x5WebView.goForward();
                else if (!x5 && activity.systemWebViewWrapper.canGoForward()) activity.systemWebViewWrapper.goForward();
                activity.updateNavButtons();
                return;
            case 6:
                activity.popupMenu.dismiss();
                activity.finish();
                return;
            case 7:
                // Loads whatever text is in the URL field at click time.
                activity.loadUrl(activity.urlEdit.getText().toString());
                return;
            case 8:
                activity.popupMenu.showAsDropDown(activity.menuButton);
                return;
            case 9:
                // Home reloads activity.currentUrl rather than the address typed in the URL field.
                activity.loadUrl(activity.currentUrl);
                return;
            case 10:
                // The null check guards only the system wrapper; the X5 branch is taken whenever
                // the current view is a BaseWebView.
                if (x5) activity.x5WebView.reload();
                else if (activity.systemWebViewWrapper != null) activity.systemWebViewWrapper.reload();
                return;
            case 11:
                // Stores an entry in ConfigMap.values whose key and value both come from decoding
                // protected strings, before the overlay is hidden.
                ConfigMap.values.put(TextDecoder.decode(BrowserActivity.decodeProtectedString("")), BrowserActivity.decodeProtectedString(""));
                activity.overlayContainer.setVisibility(View.GONE);
                activity.requestStartupPermissions();
                activity.titleTextView.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
                // Splash countdown of 3000 ms ticking every 1000 ms in mode 0, so the title shows
                // 3s, 2s and 1s before onFinish hides the start page.
                new CountdownTimerHandler(activity, 3000L, 1000L, 0).start();
                return;
            case 12:
                activity.finish();
                return;
            case 13:
                activity.systemWebView.setVisibility(View.GONE);
                return;
            // Any code not listed above, in practice 14, shows the system web view and opens the
            // privacy page in it.
            default:
                activity.systemWebView.setVisibility(View.VISIBLE);
                activity.systemWebView.loadUrl(AppConfig.privacyUrl);
        }
    }
}
