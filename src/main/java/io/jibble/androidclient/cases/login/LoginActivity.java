/*
 * Sign-in screen. onCreate inflates and binds the views, colours the system bars, creates a
 * LoginPresenter, wires the click and editor listeners, then asks the presenter to load data and
 * set up analytics. Button taps pass the typed email and password to the presenter, which answers
 * through the LoginUI methods: error snackbars, a reset confirmation, or navigation. Moving to
 * sign-up or to the initial screen finishes this activity, while help opens an external view and
 * leaves it in place.
 */
package io.jibble.androidclient.cases.login;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.signup.SignUpActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.LoginUI;
import io.jibble.core.jibbleframework.presenters.LoginPresenter;

public class LoginActivity extends GenericActivity implements LoginUI {
    private LoginPresenter presenter;

    @BindView(R.id.emailEditText)
    EditText emailEditText;

    @BindView(R.id.loginButton)
    Button loginButton;

    @BindView(R.id.forgotPasswordButton)
    Button forgotPasswordButton;

    @BindView(R.id.signUpButton)
    Button signUpButton;

    @BindView(R.id.helpButton)
    Button helpButton;

    @BindView(R.id.passwordEditText)
    EditText passwordEditText;

    @BindView(R.id.mainView)
    ConstraintLayout mainView;

    // Lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        setupWindowColors();
        setupHideKeyboardOnTap();

        // The presenter must exist before loadData below; the listeners wired after it reach the
        // presenter only when tapped.
        setupPresenter();
        setupLoginButton();
        setupForgotPasswordButton();
        setupSignUpButton();
        setupHelpButton();
        setupPasswordEditor();

        // Loading and analytics setup run last, once the presenter knows its UI and every view is
        // wired, so any callback reaches a fully set-up screen.
        presenter.loadData();
        presenter.initializeGoogleAnalytics(R.xml.global_tracker);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from sign-up does not
        // return here.
        finish();
    }

    @Override
    public void showHelp() {
        // ACTION_VIEW with a web address lets the system choose an app to open it; this activity
        // stays on the stack underneath.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://help.example"));
        startActivity(i);
    }

    @Override
    public void showResetMessage(String email) {
        String title = getString(R.string.dialog_password_reset_sent_title);
        // The title and the email are shown on separate lines of one message.
        showMessage(title + ": \n" + email);
    }

    @Override
    public void showInvalidEmailError() {
        // All three error methods show the same long red-on-white snackbar anchored to mainView
        // and differ only in their text.
        SnackBarHelper.createCustomizedLongSnackBar(mainView, getResources().getString(R.string.must_enter_email_address),
                Color.RED,
                Color.WHITE).show();
    }

    @Override
    public void showIncorrectCredentials() {
        SnackBarHelper.createCustomizedLongSnackBar(mainView, getResources().getString(R.string.email_or_password_incorrect),
                Color.RED,
                Color.WHITE).show();
    }

    @Override
    public void showInvalidPasswordError() {
        SnackBarHelper.createCustomizedLongSnackBar(mainView, getResources().getString(R.string.must_enter_password),
                Color.RED,
                Color.WHITE).show();
    }

    @Override
    public void close() {
        Intent intent = new Intent(this, InitialActivity.class);
        // The flags are distinct bits, so adding them sets both: the initial screen starts in a
        // new task placed over the home screen, and Back from it goes home.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);

        finish();
    }

    @SuppressWarnings("unused")
    private void onLoginClicked(View view) {
        String email = emailEditText.getText().toString();
        // Both fields are read exactly as typed, with no trimming or checks in this class.
        String rawPassword = passwordEditText.getText().toString();

        presenter.login(email, rawPassword);
    }

    @SuppressWarnings("unused")
    private void onForgotPasswordClicked(View view) {
        // Only the email is sent for a reset; the password field is ignored.
        final String email = emailEditText.getText().toString();
        presenter.resetPassword(email);
    }

    @SuppressWarnings("unused")
    private void onSignUpClicked(View view) {
        presenter.signUp();
    }

    @SuppressWarnings("unused")
    private void onHelpClicked(View view) {
        presenter.help();
    }

    // Setup methods

    public void setupPasswordEditor() {
        passwordEditText.setOnEditorActionListener(this::onEditorAction);
        setupHideWhenTapOutside(passwordEditText);
    }

    @SuppressWarnings("unused")
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's Done action is handled: performClick runs onLoginClicked as a tap
        // would, then the keyboard is hidden and true consumes the action. Any other action
        // returns false and gets default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.performClick();
            hideKeyboard(passwordEditText);
            return true;
        }
        return false;
    }

    private void setupWindowColors() {
        Window window = getWindow();

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // The flag added above is needed for these colours to take effect; both bars get the same
        // colour.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.popupBackgroundSoftDark));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.popupBackgroundSoftDark));
    }

    private void setupPresenter() {
        presenter = new LoginPresenter(App.getContext());
        // The presenter reports back through this field, so it must be set before loadData in
        // onCreate.
        presenter.UI = this;
    }

    private void setupHideKeyboardOnTap() {
        // Only the email field is set up here; the password field gets the same behaviour in
        // setupPasswordEditor.
        setupHideWhenTapOutside(emailEditText);
    }

    public void setupForgotPasswordButton() {
        forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);
    }

    public void setupHelpButton() {
        helpButton.setOnClickListener(this::onHelpClicked);
    }

    public void setupLoginButton() {
        loginButton.setOnClickListener(this::onLoginClicked);
    }

    public void setupSignUpButton() {
        signUpButton.setOnClickListener(this::onSignUpClicked);
    }
}
