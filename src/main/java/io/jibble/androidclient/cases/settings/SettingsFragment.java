/*
 * Preference screen that acts as the view for a SettingsPresenter. onCreatePreferences inflates
 * the XML and looks up each preference, and user changes go to the presenter. The presenter
 * answers through the SettingsUI callbacks: show, hide, enable, check, dialogs and navigation.
 * setPresenter must run before onActivityCreated, which starts the presenter and loads its data.
 * Most change listeners return false and update the widget by hand. This lets the presenter later
 * reverse a change it rejects.
 */
package io.jibble.androidclient.cases.settings;

import app.dravarex.DravaRexFragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import io.intercom.android.sdk.Intercom;
import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.kiosksettings.KioskSettingsToolbarFragment;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.ProgressHUD;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.SettingsUI;
import io.jibble.core.jibbleframework.presenters.KioskSettingsPresenter;
import io.jibble.core.jibbleframework.presenters.SettingsPresenter;
import io.jibble.core.jibbleframework.presenters.TeamMembersPresenter;

import java.util.ArrayList;
import java.util.Set;

public class SettingsFragment
        extends PreferenceFragmentCompat
        implements SettingsUI {

    /**
     * Each preference field is looked up in onCreatePreferences and is null before it runs. Any
     * presenter callback that arrives earlier would fail.
     */
    private SwitchPreference kioskSwitch;
    private SwitchPreference selfieSwitch;
    private SwitchPreference locationSwitch;
    private SwitchPreference offlineSwitch;
    private SwitchPreference preFillLastJibbleSwitch;
    private SwitchPreference multiTeamInOneKioskSwitch;
    private MultiSelectListPreference multiTeamPreference;
    private ListPreference singleTeamPreference;
    private Preference kioskModePreference;
    private Preference versionPreference;
    private Preference teamMembersPreference;
    private ProgressHUD progress;
    private SettingsPresenter presenter;

    private String getKioskPlusEnabledMessage() {
        return getString(R.string.kiosk_plus_enabled_message);
    }

    private String getKioskPlusDisabledMessage() {
        return getString(R.string.kiosk_plus_disabled_message);
    }

    /**
     * The click listener returns false, so the preference library's default click handling still
     * runs after the presenter is told.
     */
    private void bindContactSupportPreference() {
        Preference preference = findPreference("contactSupport");
        preference.setOnPreferenceClickListener(this::onContactSupportClicked);
    }

    private void bindKioskEnabledPreference() {
        // The cast assumes the XML declares "kioskEnabled" as a SwitchPreference. A missing key
        // would leave the field null.
        kioskSwitch = (SwitchPreference) findPreference("kioskEnabled");
        kioskSwitch.setOnPreferenceChangeListener(this::onKioskEnabledChanged);
    }

    private void bindKioskModePreference() {
        kioskModePreference = findPreference("kioskMode");
        kioskModePreference.setOnPreferenceClickListener(this::onKioskModeClicked);
    }

    private void bindSelfiePreference() {
        selfieSwitch = (SwitchPreference) findPreference("selfieEnabled");
        selfieSwitch.setOnPreferenceChangeListener(this::onSelfieChanged);
    }

    private void bindLocationPreference() {
        locationSwitch = (SwitchPreference) findPreference("locationEnabled");
        locationSwitch.setOnPreferenceChangeListener(this::onLocationEnabledChanged);
    }

    private void bindPreFillLastJibblePreference() {
        preFillLastJibbleSwitch = (SwitchPreference) findPreference("preFillLastJibbleEnabled");
        preFillLastJibbleSwitch.setOnPreferenceChangeListener(this::onPreFillLastJibbleChanged);
    }

    private void bindOfflinePreference() {
        offlineSwitch = (SwitchPreference) findPreference("offlineEnabled");
        offlineSwitch.setOnPreferenceChangeListener(this::onOfflineChanged);
    }

    private void bindMultiTeamInOneKioskPreference() {
        multiTeamInOneKioskSwitch = (SwitchPreference) findPreference("multiTeamInOneKiosk");
        multiTeamInOneKioskSwitch.setOnPreferenceChangeListener(this::onMultiTeamInOneKioskChanged);
    }

    private void bindSignOutPreference() {
        Preference preference = findPreference("signOut");
        preference.setOnPreferenceClickListener(this::onSignOutClicked);
    }

    private void bindTeamMembersPreference() {
        teamMembersPreference = findPreference("teamMembers");
        teamMembersPreference.setOnPreferenceClickListener(this::onTeamMembersClicked);
    }

    /**
     * Long snack bar with a red and white colour pair, shown on the fragment's root view. It goes
     * with the reopened multi-team dialog when every team is deselected.
     */
    private void showDisableAllTeamsNotAllowedSnackBar() {
        final String messageDisableAllTeamsNotAllowed = getResources()
                .getString(R.string.toast_disabling_all_teams_not_allowed);
        SnackBarHelper
                .createCustomizedLongSnackBar(getView(), messageDisableAllTeamsNotAllowed, Color.RED, Color.WHITE)
                .show();
    }

    /**
     * The team id goes to the presenter first. Intercom is then initialised with the application
     * instance and the given key and app id.
     */
    private void onTeamSelected(final String selectedTeamId) {
        presenter.teamSelected(selectedTeamId);
        presenter.initializeIntercom(App.getInstance(), "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
    }

    /**
     * Links both ways: the fragment keeps the presenter, and the presenter gets this fragment as
     * its UI.
     */
    public void setPresenter(SettingsPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setUI(this);
    }

    /**
     * Starts with no choices and hidden. Entries arrive later through showTeamList, and visibility
     * through toggleVisibilityMultiTeamSelection. The field is assigned before that toggle runs,
     * because the toggle reads it.
     */
    protected void initMultiTeamPreference() {
        multiTeamPreference = (MultiSelectListPreference) findPreference("multiSelectCompanyId");
        CharSequence[] entryValues = new CharSequence[0];
        CharSequence[] entries = new CharSequence[0];
        toggleVisibilityMultiTeamSelection(false);
        multiTeamPreference.setEntries(entries);
        multiTeamPreference.setEntryValues(entryValues);
        multiTeamPreference.setOnPreferenceChangeListener(this::onMultiTeamsChanged);
    }

    /**
     * Starts with empty entries until showTeamList fills them. Unlike the multi-team list, it is
     * not hidden here.
     */
    protected void initSingleTeamPreference() {
        singleTeamPreference = (ListPreference) findPreference("selectedCompanyId");
        CharSequence[] entryValues = new CharSequence[0];
        CharSequence[] entries = new CharSequence[0];
        singleTeamPreference.setEntries(entries);
        singleTeamPreference.setEntryValues(entryValues);
        singleTeamPreference.setOnPreferenceChangeListener(this::onSingleTeamChanged);
    }

    /**
     * The ProgressHUD is created before presenter.onCreate and loadData, because either may call
     * showLoadIndicator straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progress = new ProgressHUD(getActivity());
        presenter.onCreate();
        presenter.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * The XML must be inflated first, since every findPreference below looks up a key declared in
     * R.xml.app_preferences.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.app_preferences);
        initSingleTeamPreference();
        initMultiTeamPreference();
        versionPreference = findPreference("version");
        bindKioskEnabledPreference();
        bindOfflinePreference();
        bindMultiTeamInOneKioskPreference();
        bindKioskModePreference();
        bindSignOutPreference();
        bindContactSupportPreference();
        bindSelfiePreference();
        bindLocationPreference();
        bindPreFillLastJibblePreference();
        bindTeamMembersPreference();
    }

    /**
     * The summary shows the presenter's team name text, and the checked values are replaced by the
     * given id set.
     */
    @Override
    public void selectMultipleTeams(String teamName, Set<String> selectedTeamIdSet) {
        multiTeamPreference.setSummary(teamName);
        multiTeamPreference.setValues(selectedTeamIdSet);
    }

    @Override
    public void selectTeam(String teamName, String selectedTeamId) {
        singleTeamPreference.setSummary(teamName);
        singleTeamPreference.setValue(selectedTeamId);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
     */
    @Override
    public void showContactSupport() {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:help@company.example"));

        startActivity(Intent.createChooser(emailIntent, getString(R.string.email_intent_chooser_title)));
    }

    /**
     * Shows the warning, then unchecks the switch to undo the check made by onOfflineChanged.
     */
    @Override
    public void showEnablingOfflineModeNotAllowed() {
        showMessage(getString(R.string.offline_mode_disabled_for_member_warning));
        offlineSwitch.setChecked(false);
    }

    /**
     * Starts InitialActivity, then finishes the host activity so back does not return to settings.
     * The null check covers a fragment no longer attached to an activity.
     */
    @Override
    public void showInitialScreen() {
        startActivity(new Intent(getActivity(), InitialActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Uses the support fragment manager of the parent fragment's activity, so the fragment must be
     * nested in a parent. The kiosk settings replace the contents of frame_layout. Adding the
     * change to the back stack means back returns to this screen.
     */
    @Override
    public void showKioskModeSettings(KioskSettingsPresenter presenter) {
        Fragment kiosk = KioskSettingsToolbarFragment.newInstance(presenter);
        FragmentManager manager = getParentFragment().getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_layout, kiosk);
        transaction.addToBackStack(kiosk.toString());
        transaction.commit();
    }

    @Override
    public void showLoadIndicator() {
        progress.show("Loading");
    }

    /**
     * Tells the user location cannot be turned off, then re-checks the switch that
     * onLocationEnabledChanged had unchecked.
     */
    @Override
    public void showLocationEnabled() {
        showMessage(getString(R.string.not_allowed_to_disable_location));
        locationSwitch.setChecked(true);
    }

    /**
     * Offline mode cannot be turned off while the device is offline, so the switch goes back to
     * checked.
     */
    @Override
    public void showOfflineModeCannotDisabledWhenOffline() {
        showMessage(getString(R.string.cannot_disable_offline_when_device_offline));
        offlineSwitch.setChecked(true);
    }

    /**
     * Same pattern as location: after the message, the selfie switch is forced back on.
     */
    @Override
    public void showSelfieEnabled() {
        showMessage(getString(R.string.not_allowed_to_disable_selfie));
        selfieSwitch.setChecked(true);
    }

    @Override
    public void showServerTimeClockEnabledWarning() {
        AlertDialogHelper.showSimpleWarningDialog(
                getActivity(),
                getString(R.string.override_server_clock_policy_dialog_title),
                getString(R.string.override_server_clock_policy_dialog_message),
                getString(R.string.dialog_ok_text)
        );
    }

    /**
     * Names and ids are paired by index. For example, names ["A","B"] with ids ["7","9"] show "A"
     * and store "7" when it is picked. Both the single and multi-team lists get the same arrays.
     */
    @Override
    public void showTeamList(ArrayList<String> teamNames, ArrayList<String> companyIds) {
        CharSequence[] teamNamesCharSequence = teamNames.toArray(new CharSequence[teamNames.size()]);
        CharSequence[] companyIdsCharSequence = companyIds.toArray(new CharSequence[teamNames.size()]);

        singleTeamPreference.setEntries(teamNamesCharSequence);
        singleTeamPreference.setEntryValues(companyIdsCharSequence);
        multiTeamPreference.setEntries(teamNamesCharSequence);
        multiTeamPreference.setEntryValues(companyIdsCharSequence);
    }

    private boolean onContactSupportClicked(Preference preference) {
        presenter.contactSupport();
        return false;
    }

    /**
     * The switch is set by hand and false is returned, so the library does not apply the value
     * itself. The presenter can then reverse the change through toggleKioskSwitch.
     */
    private boolean onKioskEnabledChanged(Preference preference, Object newValue) {
        kioskSwitch.setChecked((Boolean) newValue);
        presenter.kioskEnabled((Boolean) newValue);
        return false;
    }

    private boolean onKioskModeClicked(Preference preference) {
        presenter.selectKioskMode();
        return false;
    }

    private boolean onSelfieChanged(Preference preference, Object newValue) {
        selfieSwitch.setChecked((Boolean) newValue);
        presenter.selfieEnabled((Boolean) newValue);
        return false;
    }

    private boolean onLocationEnabledChanged(Preference preference, Object newValue) {
        locationSwitch.setChecked((Boolean) newValue);
        presenter.locationEnabled((Boolean) newValue);
        return false;
    }

    private boolean onPreFillLastJibbleChanged(Preference preference, Object newValue) {
        preFillLastJibbleSwitch.setChecked((Boolean) newValue);
        presenter.preFillLastJibbleEnabled((Boolean) newValue);
        return false;
    }

    private boolean onOfflineChanged(Preference preference, Object newValue) {
        offlineSwitch.setChecked((Boolean) newValue);
        presenter.offlineEnabled((Boolean) newValue);
        return false;
    }

    private boolean onMultiTeamInOneKioskChanged(Preference preference, Object newValue) {
        multiTeamInOneKioskSwitch.setChecked((Boolean) newValue);
        presenter.multiTeamInOneKioskEnabled((Boolean) newValue);
        return false;
    }

    /**
     * An empty set would leave no team selected. For example, unticking the last team gives size
     * 0: the dialog reopens, a snack bar explains, and false keeps the stored values. A non-empty
     * set goes to the presenter, and true lets the library store it.
     */
    private boolean onMultiTeamsChanged(Preference preference, Object newValue) {
        @SuppressWarnings("unchecked")
        Set<String> teamIdSet = (Set<String>) newValue;
        if (teamIdSet.size() > 0) {
            presenter.multipleTeamsSelected(teamIdSet);
            return true;
        } else {
            showMultiTeamSelectionDialog();
            showDisableAllTeamsNotAllowedSnackBar();
            return false;
        }
    }

    /**
     * Returns false, so the list keeps its old value until the presenter calls selectTeam with the
     * new id and name.
     */
    private boolean onSingleTeamChanged(Preference preference, Object newValue) {
        String selectedTeamId = (String) newValue;
        onTeamSelected(selectedTeamId);
        return false;
    }

    /**
     * Sign-out is not started here. It waits for the confirmation dialog.
     */
    private boolean onSignOutClicked(Preference preference) {
        showSignOutConfirmation();
        return false;
    }

    private boolean onTeamMembersClicked(Preference preference) {
        presenter.selectTeamMembers();
        return false;
    }

    /**
     * Navigates the same way as showKioskModeSettings: it replaces frame_layout in the parent
     * fragment's activity and adds the change to the back stack.
     */
    @Override
    public void showTeamMembersScreen(TeamMembersPresenter presenter) {
        final Fragment fragment = DravaRexFragment.Factory.newInstance(presenter);
        final FragmentManager manager = getParentFragment().getActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }

    private void signOutConfirmed() {
        presenter.signOut();
    }

    /**
     * signOutConfirmed, and so presenter.signOut, runs only when the dialog's action button is
     * chosen. The close button just dismisses the dialog.
     */
    private void showSignOutConfirmation() {
        AlertDialogHelper.showAlertWithActionButton(
                getActivity(),
                getString(R.string.are_you_sure_signout),
                getString(R.string.dialog_close_text),
                getString(R.string.dialog_yes_text),
                this::signOutConfirmed);
    }

    @Override
    public void checkOfflineToggle(boolean enabled) {
        offlineSwitch.setChecked(enabled);
    }

    @Override
    public void disablePreFillLastJibble() {
        preFillLastJibbleSwitch.setEnabled(false);
    }

    @Override
    public void disableTeamMembersPreference() {
        teamMembersPreference.setEnabled(false);
    }

    @Override
    public void enablePreFillLastJibble() {
        preFillLastJibbleSwitch.setEnabled(true);
    }

    @Override
    public void enableRecordGeolocation() {
        // Checks the location switch without any message, unlike showLocationEnabled.
        locationSwitch.setChecked(true);
    }

    @Override
    public void enableSelfie() {
        selfieSwitch.setChecked(true);
    }

    @Override
    public void enableTeamMembersPreference() {
        teamMembersPreference.setEnabled(true);
    }

    @Override
    public void hideLoadIndicator() {
        progress.hide();
    }

    @Override
    public void hideMultiTeamInOneKiosk() {
        multiTeamInOneKioskSwitch.setVisible(false);
    }

    @Override
    public void hideOfflineEnabled() {
        offlineSwitch.setVisible(false);
    }

    @Override
    public void hideOfflineModePreference() {

    }

    @Override
    public void hidePreFillLastJibble() {
        preFillLastJibbleSwitch.setVisible(false);
    }

    @Override
    public void hideRecordGeolocation() {
        locationSwitch.setVisible(false);
    }

    @Override
    public void hideRecordSelfie() {
        selfieSwitch.setVisible(false);
    }

    @Override
    public void hideTeamMembersPreference() {
        teamMembersPreference.setVisible(false);
    }

    @Override
    public void setMultiTeamInKioskUnchecked() {
        multiTeamInOneKioskSwitch.setChecked(false);
    }

    @Override
    public void showConnectionError(Exception exception) {
        AlertDialogHelper.showConnectionError(getActivity(), exception);
    }

    /**
     * Opens Intercom's messenger UI, the in-app route for support beside the email chooser in
     * showContactSupport.
     */
    @Override
    public void showIntercomContactSupport() {
        Intercom.client().displayMessenger();
    }

    /**
     * Shown when sign-out needs a network connection that is not there.
     */
    @Override
    public void showInternetConnectionRequiredWarning() {
        SnackBarHelper.createLongSnackBar(getView(), R.string.check_conn_for_logout).show();
    }

    @Override
    public void showKioskDescription(String kioskDescription) {
        kioskModePreference.setSummary(kioskDescription);
    }

    /**
     * The kiosk switch and the kiosk mode entry are always shown or hidden together.
     */
    @Override
    public void showKioskEnabled() {
        kioskSwitch.setVisible(true);
        kioskModePreference.setVisible(true);
    }

    @Override
    public void showKioskDisabled() {
        kioskSwitch.setVisible(false);
        kioskModePreference.setVisible(false);
    }

    /**
     * Disabling only greys out the kiosk mode entry. Its summary is set separately through the
     * Summary callbacks.
     */
    @Override
    public void showKioskPlusDisabled() {
        kioskModePreference.setEnabled(false);
    }

    @Override
    public void showKioskPlusDisabledSummary() {
        kioskModePreference.setSummary(getKioskPlusDisabledMessage());
    }

    @Override
    public void showKioskPlusEnabled() {
        kioskModePreference.setEnabled(true);
    }

    @Override
    public void showKioskPlusEnabledSummary() {
        kioskModePreference.setSummary(getKioskPlusEnabledMessage());
    }

    @Override
    public void showMessage(String message) {
        AlertDialogHelper.showAlert(getActivity(), message, getString(R.string.dialog_ok_text));
    }

    @Override
    public void showMultiTeamInOneKiosk() {
        multiTeamInOneKioskSwitch.setVisible(true);
    }

    /**
     * Reopens the multi-select dialog programmatically, the same as tapping the preference.
     */
    @Override
    public void showMultiTeamSelectionDialog() {
        getPreferenceManager().showDialog(multiTeamPreference);
    }

    @Override
    public void showMultiTeamsDisabled() {
        multiTeamPreference.setEnabled(false);
    }

    @Override
    public void showMultiTeamsEnabled() {
        multiTeamPreference.setEnabled(true);
    }

    @Override
    public void showMultiTeamsInOneKioskDisabled() {
        multiTeamInOneKioskSwitch.setEnabled(false);
    }

    @Override
    public void showMultiTeamsInOneKioskEnabled() {
        multiTeamInOneKioskSwitch.setEnabled(true);
    }

    @Override
    public void showOfflineEnabled() {
        offlineSwitch.setVisible(true);
    }

    @Override
    public void showOfflineModeDisabledSummary() {

    }

    @Override
    public void showOfflineModeEnabledSummary() {

    }

    @Override
    public void showOfflineModePreference() {

    }

    @Override
    public void showPreFillLastJibble() {
        preFillLastJibbleSwitch.setVisible(true);
    }

    @Override
    public void showRecordGeolocation() {
        locationSwitch.setVisible(true);
    }

    @Override
    public void showRecordSelfie() {
        selfieSwitch.setVisible(true);
    }

    @Override
    public void showTeamDisabled() {
        singleTeamPreference.setEnabled(false);
    }

    @Override
    public void showTeamEnabled() {
        singleTeamPreference.setEnabled(true);
    }

    @Override
    public void showTeamMembersPreference() {
        teamMembersPreference.setVisible(true);
    }

    @Override
    public void showToast(String message) {

    }

    /**
     * The version string is appended straight after the localised prefix, with no separator added
     * here.
     */
    @Override
    public void showVersion(String version) {
        versionPreference.setSummary(getString(R.string.version) + version);
    }

    @Override
    public void showWarningOfflineModeNotAvailableForAllSelectedTeams() {
        AlertDialogHelper.showAlert(getActivity(),
                getString(R.string.offline_mode_not_allowed_for_all_multi_teams),
                getString(R.string.dialog_ok_text));
    }

    @Override
    public void toggleKioskSwitch(boolean checked) {
        kioskSwitch.setChecked(checked);
    }

    @Override
    public void toggleOfflineSwitch(boolean checked) {
        offlineSwitch.setChecked(checked);
    }

    @Override
    public void toggleVisibilityMultiTeamSelection(boolean visible) {
        multiTeamPreference.setVisible(visible);
    }

    @Override
    public void toggleVisibilitySingleTeamSelection(boolean visible) {
        singleTeamPreference.setVisible(visible);
    }

    @Override
    public void showLoadIndicator(String message) {
        progress.show(message);
    }
}
