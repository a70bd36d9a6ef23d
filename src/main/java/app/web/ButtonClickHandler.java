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
        BrowserActivity a = this.activity;
        boolean x5 = a.currentView instanceof BaseWebView;
        switch (this.button) {
            case 0:
                CountdownTimerHandler.hideStartPage(a);
                return;
            case 1:
                a.footerView.setVisibility(View.GONE);
                return;
            case 2:
                a.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                return;
            case 3:
                a.popupMenu.dismiss();
                a.showOptionsDialog();
                return;
            case 4:
                if (x5 && a.x5WebView.canGoBack()) a.x5WebView.goBack();
                else if (!x5 && a.systemWebViewWrapper.canGoBack()) a.systemWebViewWrapper.goBack();
                a.updateNavButtons();
                return;
            case 5:
                if (x5 && a.x5WebView.canGoForward()) a.x5WebView.goForward();
                else if (!x5 && a.systemWebViewWrapper.canGoForward()) a.systemWebViewWrapper.goForward();
                a.updateNavButtons();
                return;
            case 6:
                a.popupMenu.dismiss();
                a.finish();
                return;
            case 7:
                a.loadUrl(a.urlEdit.getText().toString());
                return;
            case 8:
                a.popupMenu.showAsDropDown(a.menuButton);
                return;
            case 9:
                a.loadUrl(a.currentUrl);
                return;
            case 10:
                if (x5) a.x5WebView.reload();
                else if (a.systemWebViewWrapper != null) a.systemWebViewWrapper.reload();
                return;
            case 11:
                ConfigMap.values.put(TextDecoder.decode(BrowserActivity.decodeProtectedString("")), BrowserActivity.decodeProtectedString(""));
                a.overlayContainer.setVisibility(View.GONE);
                a.requestStartupPermissions();
                a.titleTextView.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
                new CountdownTimerHandler(a, 3000L, 1000L, 0).start();
                return;
            case 12:
                a.finish();
                return;
            case 13:
                a.systemWebView.setVisibility(View.GONE);
                return;
            default:
                a.systemWebView.setVisibility(View.VISIBLE);
                a.systemWebView.loadUrl(AppConfig.privacyUrl);
        }
    }
}
