package io.jibble.core.jibbleframework.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal, non-cancelable loading indicator with a message.
 *
 * The dialog is built on the first show(), because GenericActivity creates its HUD before the
 * activity is attached.
 */
public class ProgressHUD {

    private final Activity activity;
    private ProgressDialog dialog;

    public ProgressHUD(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the indicator, or only replaces its message when it is already showing.
     */
    public void show(String message) {
        // One dialog is reused, so repeated show() calls never stack dialogs.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // The back key can't dismiss it; only hide() does.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void hide() {
        // Before any show() this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
