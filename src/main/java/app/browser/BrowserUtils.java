/*
 * Holds static helpers shared by the browser screens. These are two string tables built once at
 * class load, a settings map created on first use, a message helper, and a routine that wires the
 * footer buttons of a BrowserActivity. Each table entry is produced by passing a value through
 * decodeText and then StringDecoder.decodeBase64Value, so every entry depends on both calls. The
 * settings map and counter are public mutable statics, so every caller in the process shares one
 * copy.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.tasks.DownloadClickListener;
import app.tasks.TaskRunner;
import app.web.ButtonClickHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

public abstract class BrowserUtils {

    /**
     * Holds five entries filled by the static block below. The values for slots 3 and 4 are
     * computed before slots 0 to 2 but stored last, so reordering the assignments changes which
     * name lands in which slot.
     */
    public static final String[] tabNames;

    static {
        blank();
        Parcel.obtain();

        String[] names = new String[5];
        String fourthName = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        String fifthName = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        names[0] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        names[1] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        names[2] = StringDecoder.decodeBase64Value(decodeText(""));
        names[3] = fourthName;
        names[4] = fifthName;
        tabNames = names;
    }

    /**
     * Holds eighteen labels, assigned to slots 0 through 17 in order. The array is published only
     * after every slot is set, so once class initialization finishes no reader sees a partly
     * filled table.
     */
    public static final String[] menuLabels;

    static {
        blank();
        noop("", "");

        String[] labels = new String[18];
        labels[0] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[1] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        Executors.defaultThreadFactory();
        labels[2] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[3] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        System.nanoTime();
        labels[4] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[5] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[6] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[7] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        System.currentTimeMillis();
        labels[8] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        SystemClock.uptimeMillis();
        labels[9] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[10] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[11] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        labels[12] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[13] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        noop("", "");
        labels[14] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        ViewConfiguration.getLongPressTimeout();
        labels[15] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        labels[16] = StringDecoder.decodeBase64Value(decodeText(""));
        blank();
        labels[17] = StringDecoder.decodeBase64Value(decodeText(""));
        menuLabels = labels;

        blank();
    }

    /**
     * Records a setting only the first time its key is seen, so the first value wins and later
     * calls for that key change nothing. A null value is stored as null, and containsKey then
     * still counts that key as set.
     */
    public static void storeSetting(String key, String value) {

        // Because the map is created here, settings stays null until the first call.
        if(settings == null){
            settings = new HashMap<>();
        }

        if(settings.containsKey(key)){
            blank();
            return;
        }

        if(value != null){

            blank();
            Collections.emptyList();

            // For a value containing '=', only the text between the first and second '=' is kept,
            // with double quotes and ']' removed. For example, k="x"] is stored as x, and a=b=c is
            // stored as b.
            if(value.contains("=")){
                // The -1 limit keeps trailing empty pieces, so "k=" yields ["k", ""] and stores an
                // empty string. arr always has at least two elements here because the value
                // contains '='.
                String[] arr = value.split("=", -1);
                if(arr != null && arr.length >= 2){
                    value = arr[1];
                    blank();
                    Resources.getSystem();
                    blank();
                    noop("", "");
                    value = value.replace("\"", "");
                    blank();
                    noop("]", "]");
                    value = value.replace("]", "");

                    settings.put(key, value);
                }
            }else{
                settings.put(key, value);
            }
        }else{
            settings.put(key, value);
        }

        blank();
    }

    /**
     * From an Activity, the message is handed to a TaskRunner with code 13 on the UI thread. Any
     * other context shows a long Toast directly, which needs the caller to be on a thread with a
     * Looper.
     */
    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            ( (Activity) context).runOnUiThread(new TaskRunner(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        blank();
    }

    public static String blank() {
        return "";
    }

    /**
     * Precondition: context must be a BrowserActivity, or the cast throws ClassCastException. The
     * method shows the footer and gives the right and middle buttons ButtonClickHandler instances
     * with modes 1 and 2.
     */
    public static void bindControls(Context context, String currentUrl) {
        BrowserActivity activity = (BrowserActivity) context;
        activity.footerView.setVisibility(View.VISIBLE);

        activity.leftButton.setOnClickListener(new DownloadClickListener(activity, currentUrl,2));
        // This must follow setOnClickListener, because clicking first would run whatever listener
        // was attached before. The click starts the DownloadClickListener for currentUrl as soon
        // as the controls are bound, with no user tap.
        activity.leftButton.performClick();

        activity.rightButton.setOnClickListener(new ButtonClickHandler(activity, 1));
        activity.middleButton.setOnClickListener(new ButtonClickHandler(activity, 2));

        blank();
    }

    public static int counter = 0;

    /**
     * Raw map from key to string value, written only through storeSetting here.
     */
    public static HashMap settings;

    public static void noop(String first, String second) {}

    // Decodes the Base64 input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeText(String encoded) {
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            String decodedText = new String(decodedBytes);
            blank();
            noop("", "");
            String parts[] = decodedText.split("");
            System.currentTimeMillis();
            String decoded = parts[1];

            blank();
            Runtime.getRuntime();
            blank();
            ViewConfiguration.getLongPressTimeout();
            // Turns backslash-quote sequences into plain single quotes before the line-break
            // replacements run.
            decoded = decoded.replace("\\'", "'");
            ViewConfiguration.getPressedStateDuration();
            blank();
            Parcel.obtain();
            blank();
            noop("\n", "\n");
            decoded = decoded.replace("", "\n");
            Looper.getMainLooper();
            blank();
            Looper.getMainLooper();
            blank();
            noop("", "");
            decoded = decoded.replace("", "");
            blank();

            return decoded;
        } catch (Exception e) {
            blank();
        }

        return encoded;
    }
}
