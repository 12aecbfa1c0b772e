/*
 * Collects an admin password and passes each action to a presenter. newInstance puts the presenter
 * into the arguments, and onCreate reads it back and attaches this fragment as its UI.
 * onCreateView finds the views and wires the buttons and the keyboard Done action. onViewCreated
 * then asks the presenter to load, and it fills the title and subtitle. Continue and Done send the
 * password to checkPassword. The presenter answers through the AdminPasswordUI methods: an error
 * on the field, clearing the field, or moving to settings, new member, the in/out tab or the
 * initial screen.
 */
package io.jibble.androidclient.cases.adminpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.createnewmember.NewMemberDetailsActivity;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.settings.SettingsToolbarFragment;
import io.jibble.core.jibbleframework.generic.GenericFragment;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.AdminPasswordUI;
import io.jibble.core.jibbleframework.interfaces.TabBarUI;
import io.jibble.core.jibbleframework.presenters.AdminPasswordPresenter;
import io.jibble.core.jibbleframework.presenters.SettingsPresenter;

/**
 * Asks a kiosk admin for the account password before settings open or a member is added; also
 * offers sign out. Every action is forwarded to AdminPasswordPresenter.
 */
public class AdminPasswordFragment extends GenericFragment implements AdminPasswordUI {

    private static final String ARG_PRESENTER = "ARG_PRESENTER";

    /**
     * The object read back from the arguments in onCreate.
     */
    private AdminPasswordPresenter presenter;

    private TextView titleText;
    private TextView subtitleText;
    private EditText passwordEditText;

    public static AdminPasswordFragment newInstance(AdminPasswordPresenter presenter) {
        AdminPasswordFragment fragment = new AdminPasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRESENTER, presenter);
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            presenter = getArguments().getParcelable(ARG_PRESENTER);
            // Attached in onCreate, before onCreateView assigns the view fields. loadData is
            // called only from onViewCreated, after those fields are set.
            presenter.setUI(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_admin_password, container, false);
        titleText = root.findViewById(R.id.shell_admin_password_title);
        subtitleText = root.findViewById(R.id.shell_admin_password_subtitle);
        passwordEditText = root.findViewById(R.id.shell_admin_password_edit_text);
        Button continueButton = root.findViewById(R.id.shell_admin_password_continue_button);
        Button cancelButton = root.findViewById(R.id.shell_admin_password_cancel_button);
        Button signOutButton = root.findViewById(R.id.shell_admin_password_sign_out_button);

        continueButton.setOnClickListener(this::onContinueClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        signOutButton.setOnClickListener(this::onSignOutClicked);
        // The keyboard's Done key works the same as the continue button.
        passwordEditText.setOnEditorActionListener(this::onEditorAction);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the title and subtitle views exist when the presenter fills
        // them.
        presenter.loadData();
    }

    @SuppressWarnings("unused")
    private void onContinueClicked(View view) {
        presenter.checkPassword(passwordEditText.getText().toString());
    }

    @SuppressWarnings("unused")
    private void onCancelClicked(View view) {
        hideKeyboard();
        presenter.cancel();
    }

    @SuppressWarnings("unused")
    private void onSignOutClicked(View view) {
        showSignOutQuestion();
    }

    @SuppressWarnings("unused")
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled, and returning true consumes it. Any other action
        // returns false and gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            presenter.checkPassword(passwordEditText.getText().toString());
            return true;
        }
        return false;
    }

    // AdminPasswordUI

    @Override
    public void showInitialScreen() {
        Intent intent = new Intent(getActivity(), InitialActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to the signed-in
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // getActivity is null once the fragment is detached, so finish is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }

    @Override
    public void showCreateNewMemberScreen() {
        // The keyboard is hidden before the next activity covers this one.
        hideKeyboard();
        startActivity(new Intent(getActivity(), NewMemberDetailsActivity.class));
    }

    @Override
    public void showIncorrectPassword() {
        passwordEditText.setError(getString(R.string.shell_admin_password_incorrect));
    }

    @Override
    public void clearPasswordField() {
        passwordEditText.setText("");
    }

    @Override
    public void showTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void showSettingsScreen(SettingsPresenter settingsPresenter) {
        // replace swaps whatever fills frame_layout. The transaction is not added to the back
        // stack, so Back does not bring the password screen back.
        Fragment fragment = SettingsToolbarFragment.newInstance(settingsPresenter);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .commit();
    }

    @Override
    public void showSignOutQuestion() {
        // signOut is passed as the dialog's action, so sign-out happens only after the user
        // confirms, not straight from the button.
        AlertDialogHelper.showAlertWithActionButton(
                getActivity(),
                getString(R.string.are_you_sure_signout),
                getString(R.string.dialog_close_text),
                getString(R.string.dialog_yes_text),
                presenter::signOut);
    }

    @Override
    public void hideKeyboard() {
        // The window token comes from the password field, because the keyboard is attached to that
        // field's window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    /**
     * The in/out tab belongs to the hosting tab bar, so the choice is handed to it.
     */
    @Override
    public void showInOutTab() {
        // When the host activity is not a TabBarUI, nothing happens.
        if (getActivity() instanceof TabBarUI) {
            ((TabBarUI) getActivity()).selectInOutTab();
        }
    }

    @Override
    public void showInternetConnectionRequiredWarning() {
        // The snackbar is attached to this fragment's root view.
        SnackBarHelper.createLongSnackBar(getView(), R.string.check_conn_for_logout).show();
    }
}
