/*
 * Base activity that implements GenericUI by delegating to a ProgressHUD, AlertDialogHelper and
 * toasts. It posts a UserInteractionNotification through NotificationService on each user
 * interaction. Subclasses get helpers to show or hide the soft keyboard and to tie keyboard
 * visibility to an EditText's focus.
 */
package io.jibble.core.jibbleframework.generic;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.ProgressHUD;
import io.jibble.core.jibbleframework.service.NotificationService;

public class GenericActivity extends AppCompatActivity implements GenericUI {

    /**
     * Created with this activity during construction, so every indicator call goes through the
     * same HUD instance.
     */
    public ProgressHUD hud = new ProgressHUD(this);
    public NotificationService notificationService = new NotificationService();

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on each touch, key or trackball event the activity dispatches, so observers of the
        // notification see every interaction; the application context is passed, not the activity.
        notificationService.post("UserInteractionNotification", getApplicationContext());
    }

    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,0);
    }


    public void showLoadIndicator(){
        hud.show("Loading...");
    }

    @Override
    public void showLoadIndicator(String message) {
        hud.show(message);
    }

    public void hideLoadIndicator(){
        hud.hide();
    }

    protected void setupHideWhenTapOutside(EditText editText) {

        // Losing focus hides the keyboard and gaining focus shows it, so moving focus to another
        // view closes it for this field.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }
            else {
                showKeyboard(v);
            }
        });
    }


    @Override
    public void showConnectionError(Exception e) {
        AlertDialogHelper.showConnectionError(this, e);
    }

    @Override
    public void showMessage(String message) {
        AlertDialogHelper.showAlert(this, message, "OK");
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message,Toast.LENGTH_LONG).show();
    }
}
