/*
 * Kiosk-mode settings list built from the kiosk_preferences XML. onCreatePreferences finds the
 * preferences by key and attaches listeners that forward user edits to a KioskSettingsPresenter.
 * The presenter pushes summaries, enabled states and the load indicator back through the
 * KioskSettingsUI methods. The presenter is not created here: it arrives through setPresenter,
 * which also attaches this fragment and starts loading, so setPresenter must run before the user
 * touches a preference, or the handlers dereference a null presenter.
 */
package io.jibble.androidclient.cases.kiosksettings;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.passcode.PasscodeFragment;
import io.jibble.core.jibbleframework.helpers.ProgressHUD;
import io.jibble.core.jibbleframework.interfaces.KioskSettingsUI;
import io.jibble.core.jibbleframework.presenters.ChangePasscodePresenter;
import io.jibble.core.jibbleframework.presenters.KioskSettingsPresenter;

public class KioskSettingsFragment extends PreferenceFragmentCompat implements KioskSettingsUI {
    private KioskSettingsPresenter presenter;

    private ProgressHUD progressHud;

    private Preference screensaverPasscodePreference;
    private ListPreference screensaverDelayPreference;
    private SwitchPreference passcodeEnabledPreference;
    private SwitchPreference screensaverPasscodeEnabledPreference;

    // Lifecycle methods

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be inflated before any findPreference call below; the setup methods use
        // their lookups right away, so a key missing from the XML fails here.
        addPreferencesFromResource(R.xml.kiosk_preferences);

        // Tied to the host activity and used only by showLoadIndicator and hideLoadIndicator.
        progressHud = new ProgressHUD(getActivity());

        findPasscodeEnabledPreference();
        setupScreensaverDelayPreference();
        setupScreensaverPasscodePreference();
        setupHideLogPreference();

        findScreensaverPasscodeEnabledPreference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * setUI comes before loadData so any callback triggered by loading already has a screen to
     * update.
     */
    private void startPresenter() {
        presenter.setUI(this);
        presenter.loadData();
    }

    // Setup methods

    private void setupScreensaverDelayPreference() {
        screensaverDelayPreference = (ListPreference) findPreference("screensaverDelay");
        screensaverDelayPreference.setOnPreferenceChangeListener(this::onScreensaverDelayChanged);
    }

    private void setupScreensaverPasscodePreference() {
        screensaverPasscodePreference = findPreference("screensaverPasscode");
        screensaverPasscodePreference.setOnPreferenceClickListener(this::onScreensaverPasscodeClicked);
    }


    private void setupHideLogPreference(){
        SwitchPreference hideLogPreference = (SwitchPreference) findPreference("hideLog");
        hideLogPreference.setOnPreferenceChangeListener(this::onHideLogChanged);
    }

    // Preference changed event handlers

    private boolean onHideLogChanged(Preference preference, Object newValue){
        // The cast relies on a SwitchPreference delivering a Boolean; returning true accepts the
        // change, so the switch stores and shows the new state.
        Boolean hide = (Boolean)newValue;
        presenter.hideLog(hide);
        return true;
    }

    @SuppressWarnings("unused")
    private boolean onScreensaverDelayChanged(Preference preference, Object newValue) {
        // A ListPreference delivers the chosen entry value as a String; returning true lets it be
        // stored.
        presenter.setScreensaverDelay((String) newValue);

        return true;
    }

    @SuppressWarnings("unused")
    private boolean onScreensaverPasscodeClicked(Preference preference) {
        presenter.changeScreensaverPasscode();

        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs after the presenter is told.
        return false;
    }

    public void setPresenter(KioskSettingsPresenter presenter) {
        this.presenter = presenter;
        startPresenter();
    }

    @Override
    public void showChangePasscodeScreen(ChangePasscodePresenter changePasscodePresenter) {
        // The dialog is shown with the tag "changePasscodeDialog" and gets the presenter built for
        // the passcode change.
        PasscodeFragment fragment = PasscodeFragment.newInstance(changePasscodePresenter);
        fragment.show(getFragmentManager(), "changePasscodeDialog");
    }

    // Helper finding methods

    private void findPasscodeEnabledPreference() {
        passcodeEnabledPreference = (SwitchPreference) findPreference("passcodeEnabled");
    }

    private void findScreensaverPasscodeEnabledPreference() {
        screensaverPasscodeEnabledPreference = (SwitchPreference) findPreference("screensaverPasscodeEnabled");
    }

    // Public screen update methods

    @Override
    public void showScreensaverDelaySummary(String summary) {
        screensaverDelayPreference.setSummary(summary);
    }

    @Override
    public void showScreensaverPasscode(String passcode) {
        screensaverPasscodePreference.setSummary(passcode);
    }

    @Override
    public void showScreensaverPassodeNotSet() {
        screensaverPasscodePreference.setSummary(getString(R.string.not_set));
    }

    @Override
    public void disableScreensaverPasscode() {
        screensaverPasscodeEnabledPreference.setEnabled(false);
    }

    @Override
    public void enableScreensaverPasscode() {
        screensaverPasscodeEnabledPreference.setEnabled(true);
    }

    @Override
    public void disablePasscode() {
        // The switch is unchecked before it is locked, so it ends up both off and disabled;
        // enablePasscode only re-enables it and leaves the checked state as it is.
        passcodeEnabledPreference.setChecked(false);
        passcodeEnabledPreference.setEnabled(false);
    }

    @Override
    public void enablePasscode() {
        passcodeEnabledPreference.setEnabled(true);
    }

    @Override
    public void showLoadIndicator() {
        // The label is a fixed literal and is not read from string resources.
        progressHud.show("Loading...");
    }

    @Override
    public void hideLoadIndicator() {
        progressHud.hide();
    }
}
