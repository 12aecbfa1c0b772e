/*
 * Runs the signed-in app behind a five-tab bottom bar and leaves it to TabBarPresenter to decide
 * what each tab shows. A tab tap becomes a presenter navigate call. The presenter answers either
 * with a TabBarUI show method, which swaps a fragment into the frame layout through showTabScreen,
 * or with select, enable and disable calls that change the bar itself. onCreate fills the menu
 * before the presenter starts, opens the presenter's socket connection, and onDestroy closes it;
 * onResume asks the presenter to recheck power-ups on every return.
 */
package io.jibble.androidclient.cases.tabbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import actionlog.ActionLogFragment;
import app.confirmtimeentry.ConfirmTimeEntryFragment;
import app.dravarex.DravaRexFragment;
import app.zenderia.ZendeRiaFragment;
import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.adminpassword.AdminPasswordFragment;
import io.jibble.androidclient.cases.disabledscreen.DisabledScreenFragment;
import io.jibble.androidclient.cases.home.HomeFragment;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.kiosksettings.KioskSettingsToolbarFragment;
import io.jibble.androidclient.cases.peoplelist.PeopleListFragment;
import io.jibble.androidclient.cases.settings.SettingsToolbarFragment;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.CustomToastMessageHelper;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.SocketServiceImpl;
import io.jibble.core.jibbleframework.interfaces.TabBarUI;
import io.jibble.core.jibbleframework.presenters.AdminPasswordPresenter;
import io.jibble.core.jibbleframework.presenters.DisabledScreenPresenter;
import io.jibble.core.jibbleframework.presenters.DravaRexPresenter;
import io.jibble.core.jibbleframework.presenters.HomePresenter;
import io.jibble.core.jibbleframework.presenters.PeopleListPresenter;
import io.jibble.core.jibbleframework.presenters.SettingsPresenter;
import io.jibble.core.jibbleframework.presenters.TabBarPresenter;
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter;
import timesheet.TimesheetFragment;

/**
 * The main shell: a bottom tab bar (Home, In/Out, Timesheets, Log, Settings) over R.id.frame_layout,
 * the container every tab and sub-screen is placed in. Tab taps go to TabBarPresenter, which
 * answers with the screen to show.
 */
public class TabBarActivity extends GenericActivity implements TabBarUI {

    /**
     * Created once in onCreate; every TabBarUI callback below answers a call made on it.
     */
    private TabBarPresenter presenter;

    private View rootView;
    private BottomNavigationView bottomNavigation;
    /**
     * The indefinite no-internet snackbar, kept so it can be dismissed later; null while none is
     * shown.
     */
    private Snackbar noInternetSnackbar;

    // Lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bar);
        rootView = findViewById(R.id.shell_tab_bar_root);
        bottomNavigation = findViewById(R.id.shell_bottom_navigation);

        // The menu is filled before the presenter starts, so any select or enable callback it
        // makes finds its item. findItem on an id not yet added returns null.
        setupTabs();
        setupPresenter();

        // Order: start the presenter, open the socket, handle the invitation flag, then load data.
        presenter.create();
        presenter.connectSocket(getAppInstance());
        // isShowError counts as false when the launching intent does not carry it.
        presenter.onEmailInvitationRecieved(getIntent().getBooleanExtra("isShowError", false));
        presenter.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just the first, so changes made while the
        // app was away are checked.
        presenter.checkIfPowerUpsChangedFromRemote();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is closed before the presenter is destroyed, mirroring the
        // connect-after-create order in onCreate.
        presenter.disconnectSocket(getAppInstance());
        presenter.destroy();
    }

    /**
     * Leaving the kiosk settings goes through the presenter, which may refuse while no passcode
     * method protects the screensaver.
     */
    @Override
    public void onBackPressed() {
        // Only the fragment currently in the frame layout is checked, not the back stack.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof KioskSettingsToolbarFragment) {
            presenter.closeKioskSettings();
        } else {
            super.onBackPressed();
        }
    }

    // Setup methods

    private SocketServiceImpl getAppInstance() {
        // The application singleton doubles as the socket service. The cast throws
        // ClassCastException if it does not implement SocketServiceImpl.
        return (SocketServiceImpl) App.getInstance();
    }

    private void setupPresenter() {
        // The socket state is read once here as the presenter's starting value.
        presenter = new TabBarPresenter(App.getContext(), App.isSocketConnected(), getAppInstance());
        presenter.setUI(this, this);
    }

    private void setupTabs() {
        Menu menu = bottomNavigation.getMenu();
        // The order arguments 0 to 4 set the left-to-right position. The item ids are what
        // navigateTo switches on.
        menu.add(Menu.NONE, R.id.shell_tab_home, 0, R.string.shell_tab_home_title);
        menu.add(Menu.NONE, R.id.shell_tab_in_out, 1, R.string.shell_tab_in_out_title);
        menu.add(Menu.NONE, R.id.shell_tab_timesheets, 2, R.string.shell_tab_timesheets_title);
        menu.add(Menu.NONE, R.id.shell_tab_log, 3, R.string.shell_tab_log_title);
        menu.add(Menu.NONE, R.id.shell_tab_settings, 4, R.string.shell_tab_settings_title);
        // A tap on the selected tab shows that tab again from its start.
        bottomNavigation.setOnItemSelectedListener(this::onTabSelected);
        bottomNavigation.setOnItemReselectedListener(this::onTabSelected);
    }

    /**
     * Shared by both listeners. The boolean matters only to the selection listener, where true
     * marks the tapped item as selected.
     */
    private boolean onTabSelected(MenuItem item) {
        navigateTo(item.getItemId());
        return true;
    }

    /**
     * Ids other than the five tabs are ignored. reloadCurrentTab also arrives here, passing the
     * selected id.
     */
    private void navigateTo(int tabId) {
        if (tabId == R.id.shell_tab_home) {
            presenter.navigateHome();
        } else if (tabId == R.id.shell_tab_in_out) {
            presenter.navigateInOut();
        } else if (tabId == R.id.shell_tab_timesheets) {
            presenter.navigateTimesheets();
        } else if (tabId == R.id.shell_tab_log) {
            presenter.navigateActionLog();
        } else if (tabId == R.id.shell_tab_settings) {
            presenter.navigateSettings();
        }
    }

    /**
     * A tab's screen replaces whatever the container holds, after the sub-screens stacked on the
     * previous one are dropped. Presenter callbacks can arrive after the state is saved, hence
     * commitAllowingStateLoss.
     */
    private void showTabScreen(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. Because the
        // replace below is queued after the pop, Back after a tab switch cannot return to
        // sub-screens of the old tab.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .commitAllowingStateLoss();
    }

    private void setTabEnabled(int tabId, boolean enabled) {
        // Only the five ids added in setupTabs are passed here; findItem would return null for any
        // other.
        bottomNavigation.getMenu().findItem(tabId).setEnabled(enabled);
    }

    private void selectTab(int tabId) {
        // Setting the selected id fires the selected or reselected listener, so this also
        // navigates through the presenter, unlike setSettingsChecked.
        bottomNavigation.setSelectedItemId(tabId);
    }

    // TabBarUI

    @Override
    public void showInitialScreen() {
        Intent intent = new Intent(this, InitialActivity.class);
        // Clears the whole task, so Back cannot return to the tabs after the initial screen opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showPasscodeMethodNotSetWarning() {
        showMessage(getString(R.string.shell_passcode_method_not_set_warning));
    }

    @Override
    public void showJibbleInSuccessPopup() {
        // Inflated with no parent because the view is handed to the toast helper, not attached to
        // this layout.
        View view = getLayoutInflater().inflate(R.layout.custom_toast_message_layout_in, null);
        CustomToastMessageHelper.showCustomToastMessage(view, App.getContext());
    }

    @Override
    public void showJibbleOutSuccessPopup() {
        View view = getLayoutInflater().inflate(R.layout.custom_toast_message_layout_out, null);
        CustomToastMessageHelper.showCustomToastMessage(view, App.getContext());
    }

    @Override
    public void hideNoInternetConnectionAlert() {
        // Does nothing when no alert is showing. The field is cleared so the next show starts
        // fresh.
        if (noInternetSnackbar != null) {
            noInternetSnackbar.dismiss();
            noInternetSnackbar = null;
        }
    }

    @Override
    public void showNoInternetConnectionAlert() {
        // Any earlier alert is dismissed first, so repeated calls never stack two indefinite
        // snackbars.
        hideNoInternetConnectionAlert();
        // LENGTH_INDEFINITE keeps it up until hideNoInternetConnectionAlert dismisses it.
        noInternetSnackbar = Snackbar.make(rootView, R.string.no_internet_conn_message, Snackbar.LENGTH_INDEFINITE);
        noInternetSnackbar.show();
    }

    @Override
    public void showInternetConnectionRequiredWarning() {
        SnackBarHelper.createLongSnackBar(rootView, R.string.check_conn_for_logout).show();
    }

    @Override
    public void showDisabledInOutPage(DisabledScreenPresenter disabledScreenPresenter) {
        // Replaces the tab content like any tab screen. showTrialExpiredPage builds the same
        // fragment type, and only the passed presenter differs.
        showTabScreen(DisabledScreenFragment.newInstance(disabledScreenPresenter));
    }

    @Override
    public void showAdminPassword(AdminPasswordPresenter adminPasswordPresenter) {
        showTabScreen(AdminPasswordFragment.newInstance(adminPasswordPresenter));
    }

    @Override
    public void showTimesheetsTab(TimesheetPresenter timesheetPresenter) {
        showTabScreen(TimesheetFragment.newInstance(timesheetPresenter));
    }

    @Override
    public void showDravaRexTab(DravaRexPresenter dravaRexPresenter) {
        showTabScreen(DravaRexFragment.Factory.newInstance(dravaRexPresenter));
    }

    @Override
    public void showHomeTab(HomePresenter homePresenter, PeopleListPresenter peopleListPresenter) {
        showTabScreen(HomeFragment.newInstance(homePresenter, peopleListPresenter));
    }

    @Override
    public void showSettingsTab(SettingsPresenter settingsPresenter) {
        showTabScreen(SettingsToolbarFragment.newInstance(settingsPresenter));
    }

    /**
     * Marks the settings tab without navigating, for settings reached another way.
     */
    @Override
    public void setSettingsChecked() {
        bottomNavigation.getMenu().findItem(R.id.shell_tab_settings).setChecked(true);
    }

    @Override
    public void showTrialExpiredPage(DisabledScreenPresenter disabledScreenPresenter) {
        showTabScreen(DisabledScreenFragment.newInstance(disabledScreenPresenter));
    }

    @Override
    public void showActionLog(Person person) {
        showTabScreen(ActionLogFragment.Companion.newInstance(person));
    }

    @Override
    public void selectHomeTab() {
        selectTab(R.id.shell_tab_home);
    }

    @Override
    public void selectSettingsTab() {
        selectTab(R.id.shell_tab_settings);
    }

    @Override
    public void selectInOutTab() {
        selectTab(R.id.shell_tab_in_out);
    }

    @Override
    public void selectTimesheetsTab() {
        selectTab(R.id.shell_tab_timesheets);
    }

    @Override
    public void selectActionLog() {
        selectTab(R.id.shell_tab_log);
    }

    @Override
    public void enableInOutTab() {
        setTabEnabled(R.id.shell_tab_in_out, true);
    }

    @Override
    public void disableInOutTab() {
        setTabEnabled(R.id.shell_tab_in_out, false);
    }

    @Override
    public void enableLogTab() {
        setTabEnabled(R.id.shell_tab_log, true);
    }

    @Override
    public void disableLogTab() {
        setTabEnabled(R.id.shell_tab_log, false);
    }

    @Override
    public void enableTimesheetsTab() {
        setTabEnabled(R.id.shell_tab_timesheets, true);
    }

    @Override
    public void disableTimesheetsTab() {
        setTabEnabled(R.id.shell_tab_timesheets, false);
    }

    @Override
    public void enableHomeTab() {
        setTabEnabled(R.id.shell_tab_home, true);
    }

    @Override
    public void disableHomeTab() {
        setTabEnabled(R.id.shell_tab_home, false);
    }

    /**
     * No survey library is part of the app, so there is nothing to show.
     */
    @Override
    public void showNPSSurvey(String surveyIdentifier, long waitTimeMillis, HashMap<String, String> metaData) {
    }

    @Override
    public void showPeopleList(PeopleListPresenter peopleListPresenter) {
        showTabScreen(PeopleListFragment.newInstance(peopleListPresenter));
    }

    @Override
    public void showConfirmTimeEntry(TimeEntry timeEntry, Person person, Company company, boolean allowViewingData) {
        // This screen also goes through showTabScreen, so it clears the back stack, and Back does
        // not return to the screen shown before it.
        showTabScreen(ConfirmTimeEntryFragment.Companion.newInstance(timeEntry, person, company, allowViewingData));
    }

    @Override
    public void closeFragment() {
        // Pops only the top back-stack entry. showTabScreen never adds to the back stack, so this
        // has no effect when only tab screens have been shown.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void reloadCurrentTab() {
        // Re-runs the navigate call for the selected tab, which makes the presenter rebuild that
        // tab's screen.
        navigateTo(bottomNavigation.getSelectedItemId());
    }

    @Override
    public void showOfflineModeLoadIndicator() {
        showLoadIndicator(getString(R.string.shell_offline_mode_loading));
    }

    @Override
    public void hideOfflineModeLoadIndicator() {
        hideLoadIndicator();
    }

    @Override
    public void showSelfieSettingEnabledWarning() {
        showMessage(getString(R.string.dialog_selfie_settings_enabled_warning));
    }

    @Override
    public void showZendeRia(TimeEntry timeEntry, Person person, Company company, boolean allowViewingData) {
        // Goes through showTabScreen like the confirm screen, with the same arguments, so it too
        // resets the back stack.
        showTabScreen(ZendeRiaFragment.Companion.newInstance(timeEntry, person, company, allowViewingData));
    }

    @Override
    public void showJibbleRestrictedCameraAlert() {
        showMessage(getString(R.string.dialog_restricted_camera_alert));
    }

    @Override
    public void backToRoot() {
        // Performs the same clearing as showTabScreen but without replacing the content, so the
        // container keeps what it held before the first stacked entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void showCameraDisabledWarning() {
        showMessage(getString(R.string.dialog_camera_disabled_warning));
    }
}
