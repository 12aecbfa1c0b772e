/*
 * Declares the tabbed main screen and extends GenericUI. Tab content is shown by passing the
 * presenter that drives it. Tabs are selected, enabled or disabled through separate calls. Success
 * popups, connectivity alerts and warnings are shown on request. The home tab takes both a
 * HomePresenter and a PeopleListPresenter.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.presenters.AdminPasswordPresenter;
import io.jibble.core.jibbleframework.presenters.DisabledScreenPresenter;
import io.jibble.core.jibbleframework.presenters.HomePresenter;
import io.jibble.core.jibbleframework.presenters.PeopleListPresenter;
import io.jibble.core.jibbleframework.presenters.SettingsPresenter;
import io.jibble.core.jibbleframework.presenters.DravaRexPresenter;
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter;

import java.util.HashMap;

public interface TabBarUI extends GenericUI {
    void showInitialScreen();
    void showPasscodeMethodNotSetWarning();
    void showJibbleInSuccessPopup();
    void showJibbleOutSuccessPopup();
    void hideNoInternetConnectionAlert();
    void showNoInternetConnectionAlert();
    void showInternetConnectionRequiredWarning();
    /**
     * showDisabledInOutPage and showTrialExpiredPage both take a DisabledScreenPresenter, so one
     * presenter type backs both pages.
     */
    void showDisabledInOutPage(DisabledScreenPresenter disabledScreenPresenter);
    void showAdminPassword(AdminPasswordPresenter adminPasswordPresenter);
    void showTimesheetsTab(TimesheetPresenter timesheetPresenter);
    void showDravaRexTab(DravaRexPresenter dravaRexPresenter);
    void showHomeTab(HomePresenter homePresenter, PeopleListPresenter peopleListPresenter);
    void showSettingsTab(SettingsPresenter settingsPresenter);
    void setSettingsChecked();
    void showTrialExpiredPage(DisabledScreenPresenter disabledScreenPresenter);
    void showActionLog(Person person);
    void selectHomeTab();
    void selectSettingsTab();
    void selectInOutTab();
    void selectTimesheetsTab();
    void selectActionLog();
    /**
     * Enable and disable pairs exist for the in/out, log, timesheets and home tabs; there is no
     * such pair for the settings tab.
     */
    void enableInOutTab();
    void disableInOutTab();
    void enableLogTab();
    void disableLogTab();
    void enableTimesheetsTab();
    void disableTimesheetsTab();
    void enableHomeTab();
    void disableHomeTab();
    /**
     * The survey call takes an identifier, a wait time in milliseconds and a String-to-String
     * metadata map.
     */
    void showNPSSurvey(String surveyIdentifier, long waitTimeMillis, HashMap<String, String> metaData);
    void showPeopleList(PeopleListPresenter peopleListPresenter);
    /**
     * showConfirmTimeEntry and showZendeRia take the same four arguments: a TimeEntry, a Person, a
     * Company and the allowViewingData flag.
     */
    void showConfirmTimeEntry(TimeEntry timeEntry, Person person, Company company, boolean allowViewingData);
    void closeFragment();
    void reloadCurrentTab();
    void showOfflineModeLoadIndicator();
    void hideOfflineModeLoadIndicator();
    void showSelfieSettingEnabledWarning();
    void showZendeRia(TimeEntry timeEntry, Person person, Company company,boolean allowViewingData);
    void showJibbleRestrictedCameraAlert();
    void backToRoot();
    void showCameraDisabledWarning();
}
