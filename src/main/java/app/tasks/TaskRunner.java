/*
 * Runs one of thirteen numbered jobs, or a default toast, chosen by an integer type code, so one
 * Runnable class can be posted to handlers for several jobs. These jobs cover opening menus,
 * lifecycle bookkeeping, reflective activity stopping, event dispatch, URL loading, download
 * handling, web permission requests, and file broadcasts with a confirmation dialog. Both argument
 * fields are untyped and each case casts them to the types it expects, so a wrong pairing of code
 * and arguments fails with ClassCastException only when run. Cases 8 and 9 post a FollowUpTask
 * that wraps this runner, and decodeText turns Base64 input into the strings several cases use.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import bus.BusEvent;
import org.greenrobot.eventbus.EventBus;
import app.web2.BrowserChromeClient;
import app.web2.WebChromeHandler;
import app.browser.ApiClientHolder;
import compat.ActivityRestarter;
import compat.LifecycleTracker;
import compat.PermissionHelper;
import app.browser2.BrowserActivity;
import app.browser2.TextDecoder;
import ui.AlertBuilder;
import ui.AlertParams;
import dialog.Dispatcher;
import listeners.DialogButtonListener;
import menu.MenuModel;
import menu.MenuModelCallback;
import app.browser.BrowserUtils;
import app.web.DownloadStarter;
import work.ResultEntry;
import work.ResultListener;
import work.ResultManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.main.R;

/**
 * Runnable whose work is selected by {@code runnerType}; each case performs one deferred task
 * on the two stored arguments.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the switch case in run; values 0 to 12 have dedicated cases and any other value
     * falls to the default toast.
     */
    public final int runnerType;
    /**
     * Meaning depends on runnerType; each case casts it to a different type, such as a presenter,
     * a listener, a File or the toast text.
     */
    public final Object arg1;
    /**
     * Meaning also depends on runnerType, for example the popup in case 0, the URL in case 7 or
     * the Context in case 12.
     */
    public final Object arg2;

    /**
     * Stores arg as arg1 and first as arg2, so callers must pass objects in the order that the
     * target case casts them.
     */
    public TaskRunner(Object arg, int type, Object first) {
        this.runnerType = type;
        this.arg1 = arg;
        this.arg2 = first;
        empty();
    }

    /**
     * Same fields as the constructor above, but here the first parameter becomes arg2 and the
     * second becomes arg1; only parameter position differs.
     */
    public TaskRunner(Object first, Object arg, int type) {
        this.runnerType = type;
        this.arg2 = first;
        this.arg1 = arg;
        empty();
    }

    /**
     * Builds a case-6 runner that takes the next event from a new ApiClientHolder constructed with
     * 10 and posts it to the given bus.
     */
    public TaskRunner(EventBus bus) {
        this.runnerType = 6;
        this.arg1 = bus;
        this.arg2 = new ApiClientHolder(10);
        empty();
    }

    /**
     * Returns an empty string; every caller here discards the result, so the call changes no
     * state.
     */
    public static String empty() {
        return "";
    }

    /**
     * Accepts two strings and does nothing with them.
     */
    public static void noop(String s1, String s2) {
    }

    @Override
    public void run() {
        switch (this.runnerType) {
            case 0:
                // Case 0 notifies the menu callback of a mode change before trying to show the
                // popup, then clears postedOpenRunnable on every path so the presenter sees no
                // open request pending.
                OverflowMenuPresenter host = (OverflowMenuPresenter) this.arg1;
                MenuModel menu = host.menu;
                if (menu != null) {
                    MenuModelCallback controller = menu.callback;
                    if (controller != null) {
                        controller.onMenuModeChange(menu);
                    }
                }

                View view = (View) host.menuView;
                // A view without a window token is not attached to a window, so the popup is
                // neither shown nor stored.
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.arg2;
                    boolean shown = false;
                    // An already-showing popup counts as shown; a hidden one is shown only when it
                    // has an anchor view, and only a shown popup is stored on the host.
                    if (!popup.isShowing()) {
                        if (popup.anchorView != null) {
                            popup.showPopup(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        host.overflowPopup = popup;
                    }
                }
                host.postedOpenRunnable = null;
                empty();
                return;
            case 1:
                ((LifecycleTracker) this.arg2).token = this.arg1;
                empty();
                return;
            case 2:
                Application application = (Application) this.arg2;
                // Here arg2 is the Application and arg1 the tracker, the reverse of the roles in
                // case 1.
                application.unregisterActivityLifecycleCallbacks((LifecycleTracker) this.arg1);
                empty();
                return;
            case 3:
                try {
                    // Case 3 prefers the reflective stop method that also takes a reason string;
                    // when that lookup is null it uses the shorter signature, in both cases
                    // invoking on arg2 with arg1 and false.
                    Method method = ActivityRestarter.stopWithReasonMethod;
                    Object argA = this.arg1;
                    Object argB = this.arg2;
                    if (method != null) {
                        empty();
                        Looper.getMainLooper();
                        String extraArg = TextDecoder.decodeBase64Value(decodeText(""));
                        System.nanoTime();
                        method.invoke(argB, argA, Boolean.FALSE, extraArg);
                    } else {
                        // If stopMethod is also null, the NullPointerException reaches the
                        // RuntimeException catch, but its class is not exactly RuntimeException,
                        // so it is swallowed.
                        Method fallback = ActivityRestarter.stopMethod;
                        Looper.getMainLooper();
                        fallback.invoke(argB, argA, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with the decoded prefix
                    // is rethrown; subclasses and other messages are swallowed.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String msg = e.getMessage();
                        empty();
                        System.nanoTime();
                        if (msg.startsWith(TextDecoder.decodeBase64Value(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable error) {
                    // Any other Throwable, such as an exception wrapped by the reflective invoke,
                    // is logged at error level and not rethrown.
                    empty();
                    ViewConfiguration.getLongPressTimeout();
                    String tag = TextDecoder.decodeBase64Value(decodeText(""));
                    empty();
                    VelocityTracker.obtain();
                    Log.e(tag, TextDecoder.decodeBase64Value(decodeText("")), error);
                }
                empty();
                return;
            case 4:
                // Case 4 rejects a null fragment with IllegalArgumentException before any lookup
                // happens.
                ApiClientHolder client = (ApiClientHolder) this.arg1;
                androidx.fragment.app.u_2 fragment = (androidx.fragment.app.u_2) this.arg2;
                if (fragment == null) {
                    client.getClass();
                    empty();
                    noop("", "");
                    String argMessage = TextDecoder.decodeBase64Value(decodeText(""));
                    throw new IllegalArgumentException(argMessage);
                }
                empty();
                noop("", "");
                String listKey = TextDecoder.decodeBase64Value(decodeText(""));
                // On a miss, the list is read again inside a lock on the interned key string, so
                // the read waits for any thread holding that same lock; if it is still absent,
                // nothing is dispatched.
                LinkedList<androidx.fragment.app.u_2> list = (LinkedList<androidx.fragment.app.u_2>) ((HashMap) client.listsByKey).get(listKey);
                if (list == null) {
                    synchronized (listKey.intern()) {
                        list = (LinkedList<androidx.fragment.app.u_2>) ((HashMap) client.listsByKey).get(listKey);
                    }
                }
                if (list != null) {
                    ApiClientHolder.dispatch(list, fragment);
                }
                empty();
                return;
            case 5:
                ResultListener listener = (ResultListener) this.arg1;
                // Case 5 delivers the result through the owner's manager first, then stops
                // tracking its id.
                ResultManager manager = (ResultManager) listener.owner.resultManager;
                ResultEntry result = (ResultEntry) this.arg2;
                manager.deliver(result);
                // Boxing the id makes a List call remove(Object) by value rather than remove(int)
                // by index.
                listener.pendingIds.remove(Integer.valueOf(result.id));
                empty();
                return;
            case 6:
                // Case 6 posts the next event when one is available; an empty source is treated as
                // an error and throws IllegalStateException instead of returning quietly.
                BusEvent obtained = ((ApiClientHolder) this.arg2).nextEvent();
                if (obtained != null) {
                    EventBus bus = (EventBus) this.arg1;
                    bus.post(obtained);
                    empty();
                    return;
                }
                empty();
                noop("", "");
                String stateMessage = TextDecoder.decodeBase64Value(decodeText(""));
                throw new IllegalStateException(stateMessage);
            case 7:
                ((BrowserActivity) this.arg1).loadUrl((String) this.arg2);
                empty();
                return;
            case 8:
                Dispatcher dispatcher = (Dispatcher) this.arg1;
                String link = (String) this.arg2;
                BrowserActivity browser = dispatcher.browser;
                // When handleDownloadLink declines the link, a FollowUpTask with code 10 that
                // wraps this runner is posted to the browser's UI handler; a handled link ends the
                // case.
                if (!browser.handleDownloadLink(browser.activity, link)) {
                    dispatcher.browser.uiHandler.post(new FollowUpTask(10, this));
                }
                empty();
                return;
            case 9:
                DownloadStarter starter = (DownloadStarter) this.arg1;
                String url = (String) this.arg2;
                BrowserActivity actHost = starter.panel;
                // Same as case 8, but the browser comes from the DownloadStarter's panel and the
                // follow-up code is 11.
                if (!actHost.handleDownloadLink(actHost.activity, url)) {
                    starter.panel.uiHandler.post(new FollowUpTask(11, this));
                }
                empty();
                return;
            case 10:
                BrowserChromeClient chromeClient = (BrowserChromeClient) this.arg1;
                PermissionRequest request = (PermissionRequest) this.arg2;
                // Case 10 scans every requested resource and keeps the permission name for the
                // last match, so a later resource overwrites an earlier one and a resource
                // matching no marker leaves the value unchanged.
                String[] resources = request.getResources();
                int indexValue = BrowserChromeClient.DEFAULT_MODE;
                chromeClient.getClass();
                int resLen = resources.length;
                empty();
                noop("", "");
                String required = "";
                for (int i = 0; i < resLen; i++) {
                    String resName = resources[i];
                    empty();
                    SystemClock.elapsedRealtime();
                    if (resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                        empty();
                        TimeUnit.values();
                        required = TextDecoder.decodeBase64Value(decodeText(""));
                    } else {
                        empty();
                        Calendar.getInstance();
                        if (resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                            empty();
                            TimeUnit.values();
                            required = TextDecoder.decodeBase64Value(decodeText(""));
                        }
                    }
                    empty();
                    TimeUnit.values();
                    // A resource matching either of these two markers overrides whatever the first
                    // pair of checks chose for that same resource.
                    if (!resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                        empty();
                        if (!resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                            continue;
                        }
                    }
                    empty();
                    Collections.emptySet();
                    required = TextDecoder.decodeBase64Value(decodeText(""));
                }
                // Starts as granted, so an empty required name means no runtime permission check
                // and the request is granted as is.
                Boolean granted = Boolean.TRUE;
                if (!"".equals(required)) {
                    Context ctx = chromeClient.host.context;
                    String[] names = new String[]{required};
                    // With a null context the permission is not checked and the request stays
                    // granted.
                    if (ctx != null) {
                        // Runtime permissions exist from API 23 (M); below that the check is
                        // skipped and granted stays true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean denied = false;
                            for (String perm : names) {
                                if (PermissionHelper.checkPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                                    denied = true;
                                    break;
                                }
                            }
                            // When the permission is missing, the user is prompted through the
                            // context cast to Activity and this request is denied in this run,
                            // whatever the user answers later.
                            if (denied) {
                                PermissionHelper.requestPermissions((Activity) ctx, names);
                                granted = Boolean.FALSE;
                            }
                        }
                        // The Boolean is unboxed here, and the message is shown only on the path
                        // that will deny the request.
                        if (!granted) {
                            empty();
                            Resources.getSystem();
                            String value = TextDecoder.decodeBase64Value(decodeText(""));
                            BrowserUtils.showMessage(ctx, value);
                        }
                    }
                }
                if (granted) {
                    // Grants every resource originally requested, not only the one whose
                    // permission was checked.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                empty();
                return;
            case 11:
                // Case 11 mirrors case 10 for the alternate PermissionRequest interface, with the
                // context taken from handler.owner instead of host.
                WebChromeHandler handler = (WebChromeHandler) this.arg1;
                com.tencent.smtt.export.external.interfaces.PermissionRequest x5Request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.arg2;
                String[] x5Resources = x5Request.getResources();
                handler.getClass();
                int x5ResLen = x5Resources.length;
                empty();
                System.nanoTime();
                String x5Required = "";
                for (int i = 0; i < x5ResLen; i++) {
                    String resName = x5Resources[i];
                    empty();
                    noop("", "");
                    if (resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                        empty();
                        Collections.emptySet();
                        x5Required = TextDecoder.decodeBase64Value(decodeText(""));
                    } else {
                        empty();
                        ViewConfiguration.getPressedStateDuration();
                        if (resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                            empty();
                            Collections.emptySet();
                            x5Required = TextDecoder.decodeBase64Value(decodeText(""));
                        }
                    }
                    empty();
                    if (!resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                        empty();
                        noop("", "");
                        if (!resName.contains(TextDecoder.decodeBase64Value(decodeText("")))) {
                            continue;
                        }
                    }
                    empty();
                    x5Required = TextDecoder.decodeBase64Value(decodeText(""));
                }
                Boolean x5Granted = Boolean.TRUE;
                if (!"".equals(x5Required)) {
                    Context ctx = handler.owner.context;
                    String[] names = new String[]{x5Required};
                    // As in case 10, a null context skips the check and leaves the request
                    // granted.
                    if (ctx != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean denied = false;
                            for (String perm : names) {
                                if (PermissionHelper.checkPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                                    denied = true;
                                    break;
                                }
                            }
                            if (denied) {
                                PermissionHelper.requestPermissions((Activity) ctx, names);
                                x5Granted = Boolean.FALSE;
                            }
                        }
                        if (!x5Granted) {
                            empty();
                            System.nanoTime();
                            String value = TextDecoder.decodeBase64Value(decodeText(""));
                            BrowserUtils.showMessage(ctx, value);
                        }
                    }
                }
                if (x5Granted) {
                    // Grants the full requested resource list, matching case 10.
                    x5Request.grant(x5Request.getResources());
                } else {
                    x5Request.deny();
                }
                empty();
                return;
            case 12:
                File file = (File) this.arg1;
                Context context = (Context) this.arg2;
                // Case 12 broadcasts an intent built from a decoded action and the file's URI,
                // then asks the user through a dialog whose buttons both call back into this
                // runner.
                Uri uri = Uri.fromFile(file);
                empty();
                noop("", "");
                String action = TextDecoder.decodeBase64Value(decodeText(""));
                Intent intent = new Intent(action, uri);
                context.sendBroadcast(intent);
                AlertBuilder builder = new AlertBuilder(context);
                builder.params.title = builder.params.context.getText(R.string.b6);
                String promptText = context.getString(R.string.ap);
                // The prompt string is a format pattern, and the File is formatted through its
                // toString, which is its path.
                builder.params.message = String.format(promptText, file);

                // The positive button gets a listener with code 1 and the negative one gets code
                // 0, both bound to this runner.
                DialogButtonListener confirmListener = new DialogButtonListener(this, 1);
                builder.params.positiveText = builder.params.context.getText(R.string.ai);
                builder.params.positiveListener = confirmListener;
                builder.setNegativeButton(new DialogButtonListener(this, 0));

                Dialog dlg = builder.create();
                // Turning off cancel means the dialog is closed through one of its buttons rather
                // than by back or an outside touch.
                dlg.setCancelable(false);
                dlg.show();

                empty();
                return;
            default:
                // The default case shows arg1 as a long toast in the context arg2; arg1 must be a
                // String or the cast fails.
                Toast toast = Toast.makeText((Context) this.arg2, (String) this.arg1, Toast.LENGTH_LONG);
                toast.show();
                empty();
                return;
        }
    }

    /** Decodes an obfuscated Base64 string; returns the input when it cannot be decoded. */
    public static String decodeText(String data) {
        String middle;
        try {
            Collections.emptySet();
            // Base64.decode throws IllegalArgumentException on malformed input; that failure and
            // any other exception in this block return the input unchanged.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // The bytes are turned into text with the platform default charset.
            String str = new String(bytes);
            empty();
            Locale defaultLocale = Locale.getDefault();
            String[] parts = str.split("");
            Thread currentThread = Thread.currentThread();
            // Splitting on the empty pattern gives one element per character, so index 1 is the
            // second character, and decoded text shorter than two characters lands in the catch
            // and returns data.
            middle = parts[1];
        } catch (Exception ex) {
            empty();
            return data;
        }
        ViewConfiguration.getPressedStateDuration();
        empty();
        String apostrophe = "\\'";
        noop(apostrophe, apostrophe);
        empty();
        int longPress = ViewConfiguration.getLongPressTimeout();
        // Replaces each backslash-apostrophe pair with a plain apostrophe.
        String unescaped = middle.replace(apostrophe, "'");
        Resources res = Resources.getSystem();
        empty();
        java.util.Set emptySet = Collections.emptySet();
        empty();
        String lineFeed = "\n";
        noop(lineFeed, lineFeed);
        // Replacing the empty target inserts a line feed before, between and after characters, so
        // "a" becomes "\na\n".
        String withBreaks = unescaped.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        empty();
        String emptyToken = "";
        noop(emptyToken, emptyToken);
        empty();
        Locale defaultLoc = Locale.getDefault();
        String finalText = withBreaks.replace("", emptyToken);
        empty();
        return finalText;
    }
}
