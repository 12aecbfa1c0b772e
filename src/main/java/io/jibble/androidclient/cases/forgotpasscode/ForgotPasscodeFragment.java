/*
 * Presents the forgot-passcode dialog as a view over ForgotPasscodePresenter. The presenter
 * travels in the fragment arguments and is attached in onCreate, where this fragment is handed to
 * it as its UI and it is asked to load data. Four buttons tell the presenter which recovery route
 * the user picks. The presenter calls back into the ForgotPasscodeUI methods here to open the
 * email or phone input alerts and to show result messages. Views are bound in onCreateView and
 * their click listeners are set in onActivityCreated, which the fragment lifecycle runs
 * afterwards, so the button fields are already filled when the listeners are attached.
 */
package io.jibble.androidclient.cases.forgotpasscode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.generic.GenericDialogFragment;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeUI;
import io.jibble.core.jibbleframework.presenters.ForgotPasscodePresenter;

public class ForgotPasscodeFragment extends GenericDialogFragment implements ForgotPasscodeUI {

    /**
     * Set only by attachPresenter and left null when the fragment has no arguments; every click
     * handler and submit method calls through it.
     */
    private ForgotPasscodePresenter presenter;

    @BindView(R.id.adminPasswordButton)
    Button adminPasswordButton;
    @BindView(R.id.smsButton)
    Button smsButton;
    @BindView(R.id.emailButton)
    Button emailButton;
    @BindView(R.id.closeButton)
    ImageButton closeButton;

    /**
     * The presenter is told about the cancel before the dialog is dismissed.
     */
    private void onCancelClick(View view) {
        presenter.cancel();
        dismiss();
    }

    /**
     * Stores the presenter as a Parcelable under the key "presenter"; onCreate reads the same key
     * back, so the two strings must stay identical.
     */
    public static ForgotPasscodeFragment newInstance(final ForgotPasscodePresenter presenter) {
        final ForgotPasscodeFragment fragment = new ForgotPasscodeFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("presenter", presenter);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The UI is set before loadData, so any callback the presenter makes while loading reaches
     * this fragment.
     */
    private void attachPresenter(final ForgotPasscodePresenter presenter) {
        this.presenter = presenter;
        this.presenter.setUI(this);
        this.presenter.loadData();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContext(App.getContext());
        setEmailListener();
        setSmsListener();
        setAdminPasswordListener();
        setCloseListener();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no presenter is attached.
        if (getArguments() != null) {
            attachPresenter((ForgotPasscodePresenter) getArguments().getParcelable("presenter"));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_passcode, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void showEmailInputAlert() {
        // submitEmail is passed as the action callback next to the OK text, so the string handed
        // to that callback goes on to recoverPasscodeToEmail.
        AlertDialogHelper.showTextAlertWithActionButton(getContext(), getString(R.string.dialog_enter_email_title),
                getString(R.string.dialog_close_text), getString(R.string.dialog_ok_text), this::submitEmail);
    }

    @Override
    public void showPhoneNumberInputAlert() {
        // Same pattern as the email alert, with the string routed through submitPhoneNumber to
        // recoverPasscodeToPhoneNumber.
        AlertDialogHelper.showTextAlertWithActionButton(getContext(), getString(R.string.dialog_enter_phone_number_title),
                getString(R.string.dialog_close_text), getString(R.string.dialog_ok_text), this::submitPhoneNumber);
    }

    private void onAdminPasswordClick(View view) {
        presenter.confirmWithAdminPasscode();
    }

    private void onEmailClick(View view) {
        presenter.recoverUsingEmail();
    }

    private void onSmsClick(View view) {
        presenter.recoverUsingSMS();
    }

    private void submitEmail(final String email) {
        presenter.recoverPasscodeToEmail(email);
    }

    private void submitPhoneNumber(final String phoneNumber) {
        presenter.recoverPasscodeToPhoneNumber(phoneNumber);
    }

    private void setAdminPasswordListener() {
        adminPasswordButton.setOnClickListener(this::onAdminPasswordClick);
    }

    private void setCloseListener() {
        closeButton.setOnClickListener(this::onCancelClick);
    }

    private void setEmailListener() {
        emailButton.setOnClickListener(this::onEmailClick);
    }

    private void setSmsListener() {
        smsButton.setOnClickListener(this::onSmsClick);
    }


    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void closeWithSentMessage() {
        // Only shows the sent message; the dialog itself is not dismissed here.
        showMessage(getString(R.string.passcode_sent_to_you));
    }

    /**
     * Fixed size values, 320 wide by 290 high, are read by the base dialog class together with
     * useDefaultSizeOnPhone.
     */
    @Override
    public int getDefaultHeight() {
        return 290;
    }

    @Override
    public int getDefaultWidth() {
        return 320;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showNoMobileNumberMessage() {
        showMessage(getString(R.string.no_mobile_number_please_update));
    }

    @Override
    public void showNotExistsUserWithEmail(String email) {
        // The text is built by concatenation rather than from string resources, so a null email
        // appears as the word null.
        showMessage("Email " + email + " does not assigned to any team member profile");
    }

    @Override
    public void showNotExistsUserWithPhone(String phone) {
        // Built the same way as the email message, with the phone string inserted as given.
        showMessage("Phone number " + phone + " does not assigned to any team member profile");
    }

    @Override
    public void showRateLimitAlert() {
        showMessage(getString(R.string.only_one_forget_sms));
    }

    @Override
    public boolean useDefaultSizeOnPhone() {
        return true;
    }
}
