/*
 * Collects email, name and password for a new account and hands them to the presenter, which
 * reports back through the SignUpUI methods. onCreate finds the views before building the
 * presenter, because the invite branch writes into the email and name fields. Listeners are
 * attached and data is loaded only after the presenter exists. Results come back as one of three
 * things: a jump to the first-team screen with a cleared task, a red snackbar for a validation
 * error, or a switch to the login screen.
 */
package io.jibble.androidclient.cases.signup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.firstteam.FirstTeamActivity;
import io.jibble.androidclient.cases.login.LoginActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.SignUpUI;
import io.jibble.core.jibbleframework.presenters.InviteSignupPresenter;
import io.jibble.core.jibbleframework.presenters.SignUpPresenter;

/**
 * Sign-up screen. Opened from an invite link (extras token, firstName, lastName, email,
 * mobilePhone) it uses InviteSignupPresenter and starts with the invited member's details filled
 * in; otherwise SignUpPresenter.
 */
public class SignUpActivity extends GenericActivity implements SignUpUI {

    /**
     * Either the plain or the invite presenter, chosen once in setupPresenter. Every listener and
     * callback goes through it.
     */
    private SignUpPresenter presenter;

    private View rootView;
    private EditText emailEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText passwordEditText;
    private Button signUpButton;

    // Lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        rootView = findViewById(R.id.shell_sign_up_root);
        emailEditText = findViewById(R.id.shell_sign_up_email);
        firstNameEditText = findViewById(R.id.shell_sign_up_first_name);
        lastNameEditText = findViewById(R.id.shell_sign_up_last_name);
        passwordEditText = findViewById(R.id.shell_sign_up_password);
        signUpButton = findViewById(R.id.shell_sign_up_button);
        Button loginButton = findViewById(R.id.shell_sign_up_login_button);

        // Must come after the findViewById calls above, since the invite branch fills the edit
        // texts. It must also come before the listeners and loadData below, which all use the
        // presenter.
        setupPresenter();
        signUpButton.setOnClickListener(this::onSignUpClicked);
        loginButton.setOnClickListener(this::onLoginClicked);
        passwordEditText.setOnEditorActionListener(this::onEditorAction);

        presenter.loadData();
        presenter.initializeGoogleAnalytics(R.xml.global_tracker);
    }

    // Setup methods

    private void setupPresenter() {
        String token = getIntent().getStringExtra("token");
        // A missing token and an empty one both lead to a normal sign-up.
        if (token != null && !token.isEmpty()) {
            presenter = new InviteSignupPresenter(App.getContext());
            presenter.setInvitedMemberInfo(readInvitedMemberInfo());
            emailEditText.setText(getIntent().getStringExtra("email"));
            firstNameEditText.setText(getIntent().getStringExtra("firstName"));
            lastNameEditText.setText(getIntent().getStringExtra("lastName"));
        } else {
            presenter = new SignUpPresenter(App.getContext());
        }
        // The presenter answers through this UI reference, so it is set on both branches.
        presenter.setUI(this);
    }

    private HashMap<String, Object> readInvitedMemberInfo() {
        HashMap<String, Object> invitedMemberInfo = new HashMap<>();
        // All five keys are put even when an extra is absent, so the map always has five entries,
        // some possibly null.
        for (String key : new String[]{"token", "firstName", "lastName", "email", "mobilePhone"}) {
            invitedMemberInfo.put(key, getIntent().getStringExtra(key));
        }
        return invitedMemberInfo;
    }

    @SuppressWarnings("unused")
    private void onSignUpClicked(View view) {
        hideKeyboard(view);
        // The raw field text is passed untrimmed, empty strings included; problems come back
        // through showValidationError.
        presenter.signUp(emailEditText.getText().toString(),
                firstNameEditText.getText().toString(),
                lastNameEditText.getText().toString(),
                passwordEditText.getText().toString());
    }

    @SuppressWarnings("unused")
    private void onLoginClicked(View view) {
        presenter.login();
    }

    @SuppressWarnings("unused")
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key on the password field submits through the same click path as the button.
        // Returning true consumes the action, and any other action falls through to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            signUpButton.performClick();
            return true;
        }
        return false;
    }

    // SignUpUI

    @Override
    public void showFirstTimeScreen() {
        Intent intent = new Intent(this, FirstTeamActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from the
        // first-team screen cannot return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showValidationError(String errorMessage) {
        // Errors show as a long red-and-white snackbar over the root view, not on a single field.
        SnackBarHelper.createCustomizedLongSnackBar(rootView, errorMessage, Color.RED, Color.WHITE).show();
    }

    @Override
    public void showLogin() {
        // Unlike showFirstTimeScreen there are no task flags, so only this screen is finished and
        // whatever launched it stays on the back stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
