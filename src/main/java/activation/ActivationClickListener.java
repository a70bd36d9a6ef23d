/*
 * Retry button of the activation dialog: each click starts a new check with the same activity,
 * server URL and code, so a refused answer shows the dialog again until the server accepts.
 */
package activation;

import android.app.Activity;
import android.content.DialogInterface;

import app.config.AppConfig;

/**
 * The button of the expired or refused activation dialog: asks the activation server again.
 */
public final class ActivationClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String url;
    public final String code;

    public ActivationClickListener(Activity activity, String url, String code) {
        this.activity = activity;
        this.url = url;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.verifyActivation(this.activity, this.url, this.code);
    }
}
