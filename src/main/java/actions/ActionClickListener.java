/*
 * Sends each click on a scanner-screen button to that screen, chosen by the mode fixed at
 * construction: the click either finishes the activity, flips its flash state and applies it, or
 * opens an image picker.
 */
package actions;

import android.content.Intent;
import android.view.View;

import app.camera.activity.CameraFlashActivity;

/**
 * Click listener of the scanner screen's buttons: 0 closes the screen, 1 switches the flash,
 * 2 picks an image from the album to decode.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final CameraFlashActivity activity;
    public final int mode;

    public ActionClickListener(CameraFlashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                // flashOn is flipped first, so it already holds the new state when toggleFlash is
                // called.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                return;
            // Every mode other than 0 and 1 lands here and opens the picker.
            default:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 100 identifies the picked image when the result returns to the
                // activity.
                activity.startActivityForResult(intent, 100);
        }
    }
}
