/*
 * Shows a passcode keypad dialog that forwards each key press to a PasscodePresenter and displays
 * whatever the presenter sends back: titles, messages, the masked entry, an error animation and
 * the forgot-passcode flow. The presenter travels as a Parcelable in the arguments Bundle built by
 * newInstance. It is restored in onCreate and registered through setUI so it can drive this
 * fragment. Views are bound in onCreateView, and only afterwards does onActivityCreated attach
 * click listeners and call presenter.loadData, so presenter callbacks that touch views find them
 * bound. The entered digits are held by the presenter, not here.
 */
package io.jibble.androidclient.cases.passcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.forgotpasscode.ForgotPasscodeFragment;
import io.jibble.core.jibbleframework.generic.GenericDialogFragment;
import io.jibble.core.jibbleframework.interfaces.PasscodeUI;
import io.jibble.core.jibbleframework.presenters.ForgotPasscodePresenter;
import io.jibble.core.jibbleframework.presenters.PasscodePresenter;

public class PasscodeFragment extends GenericDialogFragment implements PasscodeUI {

    /**
     * Set only through setPresenter. The click handlers and onActivityCreated dereference it, so
     * the fragment has to be built with newInstance for it to be non-null.
     */
    private PasscodePresenter presenter;

    /**
     * Receives the entry string exactly as the presenter formats it; no masking is done in this
     * class.
     */
    @BindView(R.id.maskedPasscodeTextView)
    TextView maskedPasscodeTextView;

    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @BindView(R.id.messageTextView)
    TextView messageTextView;

    @BindView(R.id.forgotButton)
    Button forgotButton;

    @BindView(R.id.closeButton)
    ImageButton closeButton;

    @BindView(R.id.zeroButton)
    Button zeroButton;

    @BindView(R.id.oneButton)
    Button oneButton;

    @BindView(R.id.twoButton)
    Button twoButton;

    @BindView(R.id.threeButton)
    Button threeButton;

    @BindView(R.id.fourButton)
    Button fourButton;

    @BindView(R.id.fiveButton)
    Button fiveButton;

    @BindView(R.id.sixButton)
    Button sixButton;

    @BindView(R.id.sevenButton)
    Button sevenButton;

    @BindView(R.id.eightButton)
    Button eightButton;

    @BindView(R.id.nineButton)
    Button nineButton;

    /**
     * Stores the presenter under the "presenter" key, which onCreate reads back, so both places
     * must use the same key.
     */
    public static PasscodeFragment newInstance(PasscodePresenter presenter) {
        PasscodeFragment fragment = new PasscodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("presenter", presenter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives each of the ten digit keys its own fixed value, 0 to 9, for presenter.addDigit. It
     * runs from onActivityCreated because the button fields are null until ButterKnife binds them
     * in onCreateView.
     */
    private void setDigitClickListeners() {
        zeroButton.setOnClickListener((v) -> onZeroClicked(v));

        oneButton.setOnClickListener((v) -> onOneClicked(v));

        twoButton.setOnClickListener((v) -> onTwoClicked(v));

        threeButton.setOnClickListener((v) -> onThreeClicked(v));

        fourButton.setOnClickListener((v) -> onFourClicked(v));

        fiveButton.setOnClickListener((v) -> onFiveClicked(v));

        sixButton.setOnClickListener((v) -> onSixClicked(v));

        sevenButton.setOnClickListener((v) -> onSevenClicked(v));

        eightButton.setOnClickListener((v) -> onEightClicked(v));

        nineButton.setOnClickListener((v) -> onNineClicked(v));
    }

    /**
     * Keeps the presenter and registers this fragment as its UI, so later presenter calls such as
     * showMaskedPasscode land here.
     */
    public void setPresenter(PasscodePresenter presenter) {
        this.presenter = presenter;
        presenter.setUI(this);
    }

    /**
     * true hides the forgot button with GONE, so it also gives up its layout space; false makes it
     * visible again.
     */
    @Override
    public void hideForgotButton(boolean b) {
        if (b) {
            forgotButton.setVisibility(View.GONE);
        } else {
            forgotButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Android calls this after onCreate and onCreateView, so the presenter is set and the views
     * are bound before listeners are attached. loadData comes last so any UI calls it triggers
     * reach a fully wired screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContext(App.getContext());
        setDigitClickListeners();
        setForgotClickListener();
        setCloseClickListener();
        presenter.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was built without newInstance, and then no
        // presenter is set.
        if (getArguments() != null) {
            setPresenter((PasscodePresenter) getArguments().getParcelable("presenter"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // ButterKnife then fills every @BindView field from this root.
        View root = inflater.inflate(R.layout.fragment_passcode, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void showForgotPasscode(ForgotPasscodePresenter forgotPasscodePresenter) {
        // Dismisses this dialog before showing the forgot-passcode dialog under the tag
        // "forgotPasscodeDialog", so the two are not shown together.
        close();
        ForgotPasscodeFragment forgotPasscodeFragment = ForgotPasscodeFragment.newInstance(forgotPasscodePresenter);
        forgotPasscodeFragment.show(getFragmentManager(), "forgotPasscodeDialog");
    }

    @Override
    public void showIncorrectPasscode(String passcode) {
        // Plays the incorrect-passcode animation on the entry field, then shows the string the
        // presenter passed in.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.incorrect_password_anim);
        maskedPasscodeTextView.startAnimation(anim);
        showMaskedPasscode(passcode);
    }

    /**
     * Each digit handler ignores its View argument and sends one fixed digit to the presenter.
     */
    private void onFiveClicked(View view) {
        presenter.addDigit(5);
    }

    private void onSixClicked(View view) {
        presenter.addDigit(6);
    }

    private void onSevenClicked(View view) {
        presenter.addDigit(7);
    }

    /**
     * Hands recovery to the presenter; this class only reacts to the UI calls it receives.
     */
    private void onForgotButtonClicked(View view) {
        presenter.recoverPasscode();
    }

    private void setCloseClickListener() {
        closeButton.setOnClickListener((v) -> onCloseClicked(v));
    }

    private void setForgotClickListener() {
        forgotButton.setOnClickListener((v) -> onForgotButtonClicked(v));
    }

    /**
     * Routes the close key to the presenter instead of dismissing here; close() below is the
     * method that actually dismisses.
     */
    private void onCloseClicked(View view) {
        presenter.close();
    }

    private void onEightClicked(View view) {
        presenter.addDigit(8);
    }

    private void onNineClicked(View view) {
        presenter.addDigit(9);
    }

    private void onZeroClicked(View view) {
        presenter.addDigit(0);
    }

    private void onOneClicked(View view) {
        presenter.addDigit(1);
    }

    private void onTwoClicked(View view) {
        presenter.addDigit(2);
    }

    private void onThreeClicked(View view) {
        presenter.addDigit(3);
    }

    private void onFourClicked(View view) {
        presenter.addDigit(4);
    }

    /**
     * Dismisses the dialog; it is reachable through PasscodeUI and is also used by
     * showForgotPasscode.
     */
    @Override
    public void close() {
        this.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showAdminPasscodeMessage() {
        messageTextView.setText(R.string.team_admin_confirm_with_passcode);
    }

    @Override
    public void showAdminPasscodeTitle() {
        titleTextView.setText(R.string.admin_passcode);
    }

    @Override
    public void showMaskedPasscode(String passcode) {
        maskedPasscodeTextView.setText(passcode);
    }

    @Override
    public void showNoInternetConnectionWarning() {
        // Uses the hosting activity as the Toast context and shows the message for LENGTH_LONG.
        Toast.makeText(getActivity(), getString(R.string.no_internet_conn_forgot_pass), Toast.LENGTH_LONG).show();
    }

    /**
     * Only relabels the forgot button with the not-set text; clicking it still calls
     * recoverPasscode.
     */
    @Override
    public void showNotSetButton() {
        forgotButton.setText(R.string.not_set);
    }

    @Override
    public void showScreensaverPasscodeMessage() {
        messageTextView.setText(R.string.enter_new_screensaver_passcode);
    }

    @Override
    public void showScreensaverPasscodeTitle() {
        titleTextView.setText(R.string.new_passcode);
    }

    @Override
    public void showUserPasscodeMessage() {
        messageTextView.setText(R.string.confrim_with_passcode);
    }

    @Override
    public void showUserPasscodeTitle() {
        titleTextView.setText(R.string.passcode);
    }

}
