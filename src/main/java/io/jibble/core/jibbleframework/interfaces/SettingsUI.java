/*
 * Declares the settings screen and extends GenericUI. Most preferences come as show/hide and
 * enable/disable pairs. Teams are chosen either singly, by name and id, or as several ids in a
 * Set. Many warning methods report why a change was refused. Further screens open when a
 * TeamMembersPresenter or a KioskSettingsPresenter is handed over.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.presenters.KioskSettingsPresenter;
import io.jibble.core.jibbleframework.presenters.TeamMembersPresenter;

import java.util.ArrayList;
import java.util.Set;

public interface SettingsUI extends GenericUI{
    /**
     * Takes the team names and their ids as two separate lists.
     */
    void showTeamList(ArrayList<String> teamNames, ArrayList<String> ids);
    void hideTeamMembersPreference();
    void showTeamMembersPreference();
    void disableTeamMembersPreference();
    void enableTeamMembersPreference();
    void selectTeam(String selectedTeamName, String selectedTeamId);
    /**
     * Multi-team selection pairs one display name with a Set of ids, so duplicate ids collapse and
     * the Set type guarantees no order.
     */
    void selectMultipleTeams(String selectedTeamName, Set<String> selectedTeamIds);
    void showKioskDescription(String kioskDescription);
    void showMultiTeamInOneKiosk();
    void hideMultiTeamInOneKiosk();
    void setMultiTeamInKioskUnchecked();
    void hidePreFillLastJibble();
    void showPreFillLastJibble();
    void enablePreFillLastJibble();
    void disablePreFillLastJibble();
    /**
     * toggleKioskSwitch, toggleOfflineSwitch and checkOfflineToggle each receive the desired state
     * as a boolean.
     */
    void toggleKioskSwitch(boolean toggleOn);
    void toggleOfflineSwitch(boolean toggleOn);
    void checkOfflineToggle(boolean checked);
    void hideOfflineModePreference();
    void showOfflineModePreference();
    void hideOfflineEnabled();
    void showOfflineEnabled();
    void enableRecordGeolocation();
    void showRecordGeolocation();
    void hideRecordGeolocation();
    void showRecordSelfie();
    void hideRecordSelfie();
    void enableSelfie();
    void showKioskEnabled();
    void showKioskPlusEnabled();
    void showOfflineModeCannotDisabledWhenOffline();
    void showInternetConnectionRequiredWarning();
    void showServerTimeClockEnabledWarning();
    void showEnablingOfflineModeNotAllowed();
    void showWarningOfflineModeNotAvailableForAllSelectedTeams();
    void showKioskDisabled();
    void showTeamEnabled();
    void showTeamDisabled();
    void showMultiTeamsInOneKioskEnabled();
    void showMultiTeamsInOneKioskDisabled();
    void showInitialScreen();
    void showContactSupport();
    void showOfflineModeEnabledSummary();
    void showOfflineModeDisabledSummary();
    void showSelfieEnabled();
    void showTeamMembersScreen(TeamMembersPresenter teamMembersPresenter);
    void showMultiTeamSelectionDialog();
    void showKioskModeSettings(KioskSettingsPresenter kioskSettingsPresenter);
    /**
     * Visibility of single-team and multi-team selection is set by two separate calls, so this
     * interface does not tie the two together.
     */
    void toggleVisibilitySingleTeamSelection(boolean visible);
    void toggleVisibilityMultiTeamSelection(boolean visible);
    void showLocationEnabled();
    void showKioskPlusEnabledSummary();
    void showVersion(String title);
    void showKioskPlusDisabledSummary();
    void showKioskPlusDisabled();
    void showMultiTeamsEnabled();
    void showMultiTeamsDisabled();
    void showIntercomContactSupport();
}
