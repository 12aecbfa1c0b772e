/*
 * Drives a tab bar screen by loading the signed-in user's person record, power-ups, team list and
 * company geofences in parallel, then enabling, disabling and selecting tabs through TabBarUI
 * based on those results and on stored settings. Every load batch goes through
 * loadPersonAndPowerUps, which enters a DispatchGroup once per request, keeps the latest error in
 * exception and sets a running flag that each notify callback must clear. Event-bus subscribers
 * react to connectivity, settings, company and time-entry events by rerunning that batch or by
 * switching tabs. setUI must be called before anything touches UI, and create and destroy register
 * and unregister the event subscriptions.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.CompanyChangedEvent;
import io.jibble.core.jibbleframework.domain.DisabledScreenTypes;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.MixpanelEvent;
import io.jibble.core.jibbleframework.domain.NewTimeEntryAddedEvent;
import io.jibble.core.jibbleframework.domain.OpenCustomTimesheetEvent;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.ScreenTypes;
import io.jibble.core.jibbleframework.domain.SettingsAction;
import io.jibble.core.jibbleframework.domain.SettingsChangedEvent;
import io.jibble.core.jibbleframework.domain.TeamMemberStatusChangedEvent;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.domain.models.TimeEntrySavedEvent;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;
import io.jibble.core.jibbleframework.interfaces.SocketServiceImpl;
import io.jibble.core.jibbleframework.interfaces.TabBarUI;
import io.jibble.core.jibbleframework.service.AnalyticsService;
import io.jibble.core.jibbleframework.service.CameraService;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.OfflineService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.PowerUpService;
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader;
import io.jibble.core.jibbleframework.service.TimeEntryService;
import io.jibble.core.jibbleframework.service.UploadLogService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Parcelable, but no field is written to or read from a parcel; see CREATOR and
 * writeToParcel.
 */
public class TabBarPresenter implements Parcelable {

    /**
     * Set only by setUI. Nearly every presentation path dereferences it, so setUI must run before
     * loadData, any navigate method or any event delivery.
     */
    public TabBarUI UI;
    public Context context;
    public CameraService cameraService;
    /**
     * Person for the current user. Both loadPerson and the manager branch of the person-list load
     * write it, and several navigate methods return early while it is null.
     */
    public Person person;
    /**
     * Holds the latest error reported by any callback in the current batch. loadPersonAndPowerUps
     * clears it at the start, and each notify callback checks it before touching tabs.
     */
    public ParseException exception;
    /**
     * Team list from the latest load. Each load replaces it with a new list, or with an empty list
     * when the service returns null, and onTeamMemberStatusChanged updates its entries in place.
     */
    public ArrayList<Person> personArray;

    /**
     * Final and passed to every child presenter built here, so contents set later through
     * setPowerUps reach those presenters through the same object.
     */
    public final PowerUpArray powerUpArray = new PowerUpArray();

    public boolean policiesPowerupRestrictMobileJibbles;
    public boolean policiesPowerupForceSelfies;
    /**
     * Static, so the values written by findPoliciesPowerUp are shared by every instance and can be
     * read without one.
     */
    public static boolean policiesPowerupRestrictActionLogViewing = false;
    public static boolean policiesPowerupRestrictActionLogEditing = false;
    /**
     * Picks the tab that timeEntrySaved selects after an entry is saved. It is static, so one
     * value applies to all instances, and it defaults to ACTION_LOG.
     */
    public static ScreenTypes directionScreenAfterTimeEntrySaved = ScreenTypes.ACTION_LOG;

    public boolean socketStatus;
    public SocketServiceImpl appInstance;

    public UserService userService = new UserService();
    public CompanyService companyService = new CompanyService();
    public UserDefaults userDefaults = new UserDefaults();
    public PersonService personService = new PersonService();
    public PowerUpService powerUpService = new PowerUpService();
    public TimeEntryImageUploader timeEntryImageUploader = new TimeEntryImageUploader();
    public TimeEntryService timeEntryService = new TimeEntryService();
    public ParseCache parseCache = new ParseCache();
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    public ConnectionService connectionService = new ConnectionService();
    public UploadLogService uploadLogService = new UploadLogService();
    public AnalyticsService analyticsService = new AnalyticsService();
    public EventBusService eventBusService = new EventBusService();
    public OfflineService offlineService = new OfflineService();

    private static final String TAG = TabBarPresenter.class.getSimpleName();
    /**
     * Set only after a successful loadData. Until then checkIfPowerUpsChangedFromRemote returns
     * immediately.
     */
    private boolean isFirstLoadComplete = false;
    /**
     * Maps power-up id to updatedAt from the last successful full power-up load; isPowerUpsChanged
     * compares against it.
     */
    private HashMap<String, Date> cachedPowerUpDates;
    /**
     * True while a loadPersonAndPowerUps batch is outstanding. That method sets it, and every
     * notify callback that follows a batch clears it first, including on the error path.
     */
    private volatile AtomicBoolean isPersonPowerUpsCallRunning = new AtomicBoolean(false);

    public TabBarPresenter(Context context, boolean socketStatus, SocketServiceImpl appInstance) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.appInstance = appInstance;
    }


    // -----------------------------------------------------------------------------------------------------
    // Private Methods
    // -----------------------------------------------------------------------------------------------------

    private void checkKioskAction(SettingsChangedEvent settingsChangedEvent) {
        // Kiosk on disables home and timesheets. Kiosk off re-enables only home and leaves
        // timesheets as it was. Settings is marked checked in both cases.
        Boolean isKioskEnabled = settingsChangedEvent.isKioskEnabled();
        if (isKioskEnabled) {
            UI.disableHomeTab();
            UI.disableTimesheetsTab();
        } else {
            UI.enableHomeTab();
        }
        UI.setSettingsChecked();
    }

    private void checkKioskModeForHomeTab() {
        // Unlike checkKioskAction, the personal-mode branch here also re-enables timesheets.
        if (isKioskModeEnabled()) {
            UI.disableHomeTab();
            UI.disableTimesheetsTab();
        } else {
            UI.enableHomeTab();
            UI.enableTimesheetsTab();
        }
    }

    private void checkSubscriptionExpired() {
        Boolean subscriptionIsExpired = hasExpiredSubscriptionCompany();
        // getKioskDisabled true means personal mode. Expired and personal: in/out, log and
        // timesheets are disabled. Expired and kiosk: in/out stays usable and only log is
        // disabled. Not expired: no tab changes.
        if (subscriptionIsExpired && userDefaults.getKioskDisabled(context)) {
            UI.disableInOutTab();
            UI.disableLogTab();
            UI.disableTimesheetsTab();
            // navigateStartupTab repeats the expiry check, so it also puts the trial-expired page
            // over whichever startup tab it selects.
            navigateStartupTab();
        } else if (subscriptionIsExpired && !(userDefaults.getKioskDisabled(context))) {
            UI.enableInOutTab();
            UI.disableLogTab();
            navigateStartupTab();
        }
    }

    private void findPoliciesPowerUp() {
        // With no loaded power-ups the flags keep their previous values instead of being reset.
        if (powerUpArray.getPowerUps() == null) {
            return;
        }
        policiesPowerupForceSelfies = powerUpArray.isPoliciesPowerupForceSelfies();
        policiesPowerupRestrictMobileJibbles = powerUpArray.isPoliciesPowerupRestrictMobileJibbles();
        // These two assignments write the static fields, so they also change what other instances
        // see.
        policiesPowerupRestrictActionLogEditing = powerUpArray.isPoliciesPowerupRestrictActionLogEditing();
        policiesPowerupRestrictActionLogViewing = powerUpArray.isPoliciesPowerupRestrictActionLogViewing();
    }

    private boolean hasExpiredSubscriptionCompany() {
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        // Returns true as soon as any current company is cancelled. An empty company list gives
        // false.
        for (Company company : companyArray) {
            if (company.getSubscriptionCancelled() == true) {
                return true;
            }
        }
        return false;
    }

    private void initializeMixpanel() {
        User user = userService.getCurrentUser();
        // get(0) requires at least one current company; an empty list throws here.
        Company company = companyService.getCurrentCompanyArray().get(0);
        if (user.getDisableTrackingUsage() != null && user.getDisableTrackingUsage() == true) {
            analyticsService.createMixpanel(context, "YOUR_MIXPANEL_TOKEN", user, company);
        }
    }

    private boolean isKioskModeEnabled() {
        return !userDefaults.getKioskDisabled(context);
    }

    /**
     * Compares the fetched power-ups with the updatedAt times stored by setPowerUpUpdateDates.
     * Entries with a null id or date are skipped. A power-up with no cached date counts as a
     * change, so a newly added id is reported.
     */
    private boolean isPowerUpsChanged(List<PowerUp> resultPowerUpList) {
        // Walks only the fetched list, so a power-up that disappeared remotely is not reported.
        // Example: cached {a: t1}. Fetched [a@t1, b@t2] gives true because b has no cached date.
        // Fetched [a@t1] gives false.
        for (PowerUp powerUp : resultPowerUpList) {
            if (powerUp == null || powerUp.getPowerUpId() == null || powerUp.getUpdatedAt() == null) {
                continue;
            }
            String powerUpId = powerUp.getPowerUpId();
            if (cachedPowerUpDates == null || cachedPowerUpDates.get(powerUpId) == null) {
                return true;
            }
            // Compares epoch milliseconds, so updatedAt values that differ by 1 ms still count as
            // a change.
            long cachedDateTime = cachedPowerUpDates.get(powerUpId).getTime();
            long remoteDateTime = powerUp.getUpdatedAt().getTime();
            if (cachedDateTime != remoteDateTime) {
                return true;
            }
        }
        return false;
    }

    private void loadCompanyGeoFencesWithCache(final DispatchGroup group) {
        crashService.logActivity("TabBar:LoadCompanyGeoFencesWithCache");
        // The geofence result is discarded and errors are not recorded in exception. This request
        // only adds one enter/leave pair to the batch.
        group.enter();
        companyService.geoFencesListForCompanyArray(companyService.getCurrentCompanyArray(),
                parseCache.getOfflineModeEnabled(context),
                (geoFencesArray, e) -> group.leave());
    }

    private void loadNPSSurvey() {
        crashService.logActivity("TabBar:LoadNPSSurvey");
        User user = userService.getCurrentUser();
        if (user == null) {
            return;
        }
        String userName = user.getEmail();
        // Converts creation time from milliseconds to whole seconds. Example: 1,600,000,000,500 ms
        // becomes 1,600,000,000.
        long created = user.getCreatedAt().getTime() / 1000;
        HashMap<String, String> nSPData = new HashMap<>();
        nSPData.put("os", "android");
        // The survey's mode field follows the kiosk setting: "kiosk" when kiosk mode is on,
        // "personal" otherwise.
        boolean isKioskModeEnabled = isKioskModeEnabled();
        if (isKioskModeEnabled) {
            nSPData.put("mode", "kiosk");
        } else {
            nSPData.put("mode", "personal");
        }
        nSPData.put("role", user.getUserRoleInCompany().getUserRoleName());
        UI.showNPSSurvey(userName, created, nSPData);
    }

    private void loadPerson(final DispatchGroup group) {
        crashService.logActivity("Initial:LoadPerson");
        // Entering before the request starts means the group cannot finish before this callback's
        // leave runs.
        group.enter();
        personService.findPerson(userService.getCurrentUser(),
                companyService.getCurrentCompanyArray(),
                (person, e) -> {
                    if (e != null) {
                        // Set only on error, so a successful callback does not clear an error
                        // another request in the same batch reported.
                        this.exception = e;
                    }
                    // Assigned even on error, so person can become null after a failed load.
                    this.person = person;
                    group.leave();
                },
                parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    private void loadPersonAndPowerUps(final DispatchGroup group) {
        // A call while a batch is running returns without adding any work to the caller's group.
        if (isPersonPowerUpsCallRunning.get()) {
            return;
        }
        isPersonPowerUpsCallRunning.set(true);
        crashService.logActivity("TabBar:LoadPersonAndPowerUps");
        // Cleared before any request starts, so an error from an earlier batch does not block this
        // one.
        exception = null;
        loadPerson(group);
        loadPowerUp(group);
        // Managers get the list of persons they manage; every other role gets the company-wide
        // list. getCurrentUser must be non-null here.
        if (userService.getCurrentUser().isManager()) {
            loadPersonListOfManager(group);
        } else {
            loadPersonList(group);
        }
        // Each batch enters its group four times: person, power-ups, person list and geofences.
        // Each callback leaves once.
        loadCompanyGeoFencesWithCache(group);
    }

    private void loadPersonList(final DispatchGroup group) {
        group.enter();
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        personService.findPersonListForCompany(companyArray, (resultPersonList, e) -> {

                    if (e != null) {
                        this.exception = e;
                    }
                    if (resultPersonList != null) {
                        // Copies the result into a new ArrayList, so later clear() in destroy does
                        // not empty the service's list.
                        this.personArray = new ArrayList<>(resultPersonList);
                    } else {
                        this.personArray = new ArrayList<>();
                    }
                    group.leave();
                },
                parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    private void loadPersonListOfManager(final DispatchGroup group) {
        group.enter();
        User user = userService.getCurrentUser();
        // The manager path looks up the person a second time, independently of loadPerson, and
        // chains the managed-list request onto that result. The group is left once in either
        // branch.
        personService.findPerson(user, companyService.getCurrentCompanyArray(), (person, e) -> {
                    if (person != null) {
                        this.person = person;
                        personService.findPersonListForManager(person,
                                (resultPersonList, e1) -> {

                                    if (e1 != null) {
                                        this.exception = e1;
                                    }
                                    if (resultPersonList != null) {
                                        this.personArray = new ArrayList<>(resultPersonList);
                                        // Attaches the managed list to this person object as well
                                        // as storing it in personArray.
                                        person.setManagedPersons(resultPersonList);
                                    } else {
                                        this.personArray = new ArrayList<>();
                                    }
                                    group.leave();
                                },
                                parseCache.getOfflineModeEnabled(context), socketStatus, context);
                    } else {
                        // Without a person the manager list is not loaded, but the group still has to finish
                        group.leave();
                    }
                },
                parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    private void loadPowerUp(final DispatchGroup group) {
        crashService.logActivity("Initial:LoadPowerUp");
        // The power-up result drives findPoliciesPowerUp and the change check in
        // checkIfPowerUpsChangedFromRemote.
        group.enter();
        powerUpService.findPowerUps(companyService.getCurrentCompanyArray(),
                (resultPowerUpList, e) -> {
                    if (e != null) {
                        this.exception = e;
                    }
                    if (resultPowerUpList != null) {
                        powerUpArray.setPowerUps(resultPowerUpList);
                        // Cached dates are refreshed only when a list arrives, so
                        // isPowerUpsChanged compares against the last successful load.
                        setPowerUpUpdateDates(resultPowerUpList);
                    } else {
                        // A null list makes findPoliciesPowerUp skip and
                        // onInternetConnectionOffline ignore offline events.
                        powerUpArray.setPowerUps(null);
                    }
                    group.leave();
                },
                parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    private boolean logTabDisabled() {
        User user = userService.getCurrentUser();
        // All three conditions are needed: hide-log enabled, admin/owner/manager, and kiosk mode
        // on. Example: a manager in personal mode gets false, so the log stays enabled.
        return userDefaults.getHideLog(context) && (user.isAdminOrOwner() || user.isManager())
                && !userDefaults.getKioskDisabled(context);
    }

    private void logoutUser() {
        // Sign-out requires a connection. Offline, only a warning is shown and the session is
        // kept.
        if (connectionService.hasInternetConnection(context)) {
            crashService.logActivity("Settings:SignOut");
            uploadLogService.reset();
            userService.logOut();
            userDefaults.reset(context);
            analyticsService.reset();
            // The initial screen is shown only after user, defaults and analytics have been reset.
            UI.showInitialScreen();
        } else {
            UI.showInternetConnectionRequiredWarning();
        }
    }

    private void navigateStartupTab() {
        crashService.logActivity("TabBar:NavigateStartupTab");
        boolean isTrialExpired = hasExpiredSubscriptionCompany();
        // Disabled log or kiosk mode starts on in/out; otherwise the app starts on home.
        if (logTabDisabled() || isKioskModeEnabled()) {
            UI.selectInOutTab();
            if (isTrialExpired) {
                UI.showTrialExpiredPage(new DisabledScreenPresenter("In/Out", DisabledScreenTypes.TRIAL_EXPIRED));
            }
        } else {
            UI.selectHomeTab();
            if (isTrialExpired) {
                UI.showTrialExpiredPage(new DisabledScreenPresenter("Home", DisabledScreenTypes.TRIAL_EXPIRED));
            } else if (parseCache.getOfflineModeEnabled(context)) {
                UI.showTrialExpiredPage(new DisabledScreenPresenter("Home", DisabledScreenTypes.HOME));
            } else {
                loadNPSSurvey();
            }
        }
    }

    private void openDravaRexTab() {
        crashService.logActivity("TabBar:PresentDravaRex");
        // Admins, owners and managers reach this view from navigateTimesheets; members get the
        // timesheet view instead.
        DravaRexPresenter dravaRexPresenter = new DravaRexPresenter(powerUpArray, person, context, socketStatus);
        UI.showDravaRexTab(dravaRexPresenter);
    }

    private void openTimesheetsTab() {
        crashService.logActivity("TabBar:PresentTimesheets");
        TimesheetPresenter timesheetPresenter = new TimesheetPresenter(powerUpArray,
                person, null, context, socketStatus, "tab_bar");
        UI.showTimesheetsTab(timesheetPresenter);
    }

    private void presentData() {
        // Order: log tab state, then home/timesheets from kiosk mode, then in/out is enabled
        // unconditionally.
        presentLogTab();
        checkKioskModeForHomeTab();
        presentInOutTab();
    }

    private void presentJibblesRestricted() {
        crashService.logActivity("TabBar:PresentJibblesRestricted");
        UI.disableInOutTab();
    }

    private void presentKioskTab() {
        crashService.logActivity("TabBar:PresentKioskTab");
        // Passes a null caller tag, whereas navigateHome builds the same presenter type with
        // "home_fragment".
        PeopleListPresenter kioskTabPresenter = new PeopleListPresenter(powerUpArray, context, socketStatus, null);
        UI.showPeopleList(kioskTabPresenter);
    }

    private void presentLogTab() {
        if (logTabDisabled()) {
            crashService.logActivity("TabBar:DisableLogTab");
            UI.disableLogTab();
        } else {
            crashService.logActivity("TabBar:EnableLogTab");
            UI.enableLogTab();
        }
    }

    private void presentPersonalTabWithComplete() {
        if (person == null) {
            return;
        }
        crashService.logActivity("TabBar:PresentPersonalTabWithComplete");
        // Uses action value 1, the same value presentSuccess maps to the jibble-in popup.
        TimeEntry timeEntry = timeEntryService.newInstance(1, person);
        if (timeEntry == null || person == null || companyService.getCurrentCompanyArray() == null
                || companyService == null || powerUpArray == null) {
            // When data needed for the confirm screen is missing, a full reload runs instead.
            loadData();
        } else {
            // The first current company is passed to the confirm screen.
            UI.showConfirmTimeEntry(timeEntry, person, companyService.getCurrentCompanyArray().get(0), socketStatus);
        }
    }

    private void presentPersonalTabWithSnap() {
        crashService.logActivity("TabBar:PresentPersonalTabWithSnap");
        // On missing data this reloads; otherwise it opens the photo-taking screen with a new
        // entry of action 1.
        if (person == null || companyService.getCurrentCompanyArray() == null || powerUpArray == null) {
            loadData();
        } else {
            TimeEntry timeEntry = timeEntryService.newInstance(1, person);
            UI.showZendeRia(timeEntry, person, companyService.getCurrentCompanyArray().get(0), socketStatus);
        }
    }

    private void presentSuccess(TimeEntry timeEntry) {
        // Action 1 shows the jibble-in popup; any other value shows the jibble-out popup.
        if (timeEntry.getAction().intValue() == 1) {
            UI.showJibbleInSuccessPopup();
        } else {
            UI.showJibbleOutSuccessPopup();
        }
    }

    private void reloadAppOffline() {
        crashService.logActivity("TabBar:ReloadAppOffline");
        final DispatchGroup group = new DispatchGroup();
        // Same batch as loadData, but on success it reloads the current tab instead of choosing a
        // startup tab.
        loadPersonAndPowerUps(group);
        group.notify(() -> {
            isPersonPowerUpsCallRunning.set(false);
            if (exception != null) {
                UI.showConnectionError(exception);
                return;
            }
            findPoliciesPowerUp();
            presentData();
            checkSubscriptionExpired();
            UI.reloadCurrentTab();
        });
    }

    private void reloadAppOnline() {
        crashService.logActivity("TabBar:ReloadAppOnline");
        if (connectionService.hasInternetConnection(context)) {
            // When connected, locally stored time entries are uploaded before the reload batch
            // starts.
            timeEntryImageUploader.uploadLocalTimeEntries(context);
        }
        final DispatchGroup group = new DispatchGroup();
        loadPersonAndPowerUps(group);
        group.notify(() -> {
            isPersonPowerUpsCallRunning.set(false);
            if (exception != null) {
                UI.showConnectionError(exception);
                return;
            }
            findPoliciesPowerUp();
            presentData();
            checkSubscriptionExpired();
            UI.reloadCurrentTab();
            // Reached only when the batch had no error; the error path returns before hiding the
            // indicator.
            UI.hideLoadIndicator();
        });
    }

    private void reloadCache() {
        crashService.logActivity("TabBar:ReloadCache");
        UI.showOfflineModeLoadIndicator();
        try {
            // A reset failure is printed and ignored, and caching still proceeds.
            parseCache.reset();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        parseCache.cacheAllWithGroup(context, success -> {
            if (success) {
                final DispatchGroup group = new DispatchGroup();
                // The page size comes from TeamActionLogPresenter. The boolean passed to this
                // callback is not checked, so the reload runs after it whatever its value.
                parseCache.cacheAllParseObjects(group, TeamActionLogPresenter.getPageSize(), socketStatus, context, aBoolean -> {
                    final DispatchGroup reloadGroup = new DispatchGroup();
                    loadPersonAndPowerUps(reloadGroup);
                    reloadGroup.notify(() -> {
                        isPersonPowerUpsCallRunning.set(false);
                        if (exception != null) {
                            UI.showConnectionError(exception);
                            return;
                        }
                        findPoliciesPowerUp();
                        presentData();
                        checkSubscriptionExpired();
                        // The socket is reconnected only after the offline data and the reload
                        // batch have completed without error.
                        connectSocket(appInstance);
                        UI.hideOfflineModeLoadIndicator();
                    });
                });
            } else {
                // When caching fails, the indicator is hidden and a long toast is shown; no reload
                // runs.
                UI.hideOfflineModeLoadIndicator();
                Toast.makeText(
                        context,
                        "An error occur while loading offline mode!",
                        Toast.LENGTH_LONG
                ).show();
            }
        });
    }


    private void sendPowerUpsChangedEvent() {
        // Posts POWERUPS_CHANGED so other subscribers can refresh; this presenter has no handler
        // for that value.
        eventBusService.postNewEvent(EventBusEventType.POWERUPS_CHANGED);
    }

    private void setPowerUpUpdateDates(List<PowerUp> resultPowerUpList) {
        // Replaces the map on every call. A power-up with a null id is stored under the null key,
        // which HashMap allows.
        cachedPowerUpDates = new HashMap<>();
        for (PowerUp powerUp : resultPowerUpList) {
            cachedPowerUpDates.put(powerUp.getPowerUpId(), powerUp.getUpdatedAt());
        }
    }


    // -----------------------------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------------------------

    public void cameraPermissionDenied() {
        crashService.logActivity("TabBar:CameraPermissionDenied");
        // The force-selfie policy applies only when haveToApplyPowerUps is true. Otherwise, if the
        // selfie setting is on, a warning is shown and in/out is disabled. With selfies off, the
        // entry is confirmed without a photo.
        if (policiesPowerupForceSelfies == true && userDefaults.haveToApplyPowerUps(context)) {
            crashService.logActivity("TabBar:ShowJibblesRestrictedCameraAlert");
            UI.showJibbleRestrictedCameraAlert();
            presentJibblesRestricted();
        } else if (!(userDefaults.getSelfieDisabled(context))) {
            crashService.logActivity("TabBar:ShowSelfieSettingsEnabledWarning");
            UI.showSelfieSettingEnabledWarning();
            presentJibblesRestricted();
        } else {
            presentPersonalTabWithComplete();
        }
    }

    public void cameraPermissionEnabled() {
        // With camera access granted, the photo-taking flow opens directly.
        presentPersonalTabWithSnap();
    }

    public void checkIfPowerUpsChangedFromRemote() {
        // Skipped before the first successful loadData and while offline mode is on.
        if (!isFirstLoadComplete || parseCache.getOfflineModeEnabled(context)) {
            return;
        }
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        // Errors are ignored; only a non-null list is checked.
        powerUpService.findPowerUps(companyArray, (resultPowerUpList, e) -> {
                    if (resultPowerUpList == null) {
                        return;
                    }
                    if (isPowerUpsChanged(resultPowerUpList)) {
                        // Power-ups are replaced and the event posted only on a detected change.
                        // cachedPowerUpDates is not updated here.
                        powerUpArray.setPowerUps(resultPowerUpList);
                        sendPowerUpsChangedEvent();
                    }
                },
                parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    public void closeKioskSettings() {
        if (userDefaults.getScreensaverPasscodeEnabled(context)) {
            // Warns only when all of these hold: screensaver passcode on, its passcode null or
            // empty, member passcode off, passcode not disabled, and a non-zero screensaver delay.
            // Otherwise the fragment closes.
            if ((userDefaults.getScreensaverPasscode(context) == null ||
                    userDefaults.getScreensaverPasscode(context).length() <= 0) &&
                    !(userDefaults.getMemberPasscodeEnabled(context)) &&
                    !(userDefaults.getPasscodeDisabled(context)) &&
                    userDefaults.getScreensaverDelay(context) != 0) {
                UI.showPasscodeMethodNotSetWarning();
                return;
            }
        }
        UI.closeFragment();
    }

    public void connectSocket(SocketServiceImpl appInstance) {
        // Starts the socket for the current user and all current companies.
        appInstance.startSocket(userService.getCurrentUser(), companyService.getCurrentCompanyArray());
    }

    public void create() {
        initializeMixpanel();
        // The check keeps a repeated create from registering this object with the event bus twice.
        if (!(eventBusService.isRegisteredToObject(this))) {
            eventBusService.registerEvents(this);
        }
    }

    public void destroy() {
        // Stops analytics, clears the offline cache and unregisters this object from the event bus
        // before emptying the team list.
        analyticsService.destroyMixpanel();
        offlineService.clearCache();
        eventBusService.unRegisterEvents(this);
        // Empties the existing list in place; the field itself is not set to null.
        if (personArray != null && !personArray.isEmpty()) {
            personArray.clear();
        }
    }

    public void disconnectSocket(SocketServiceImpl appInstance) {
        appInstance.stopSocket();
    }

    public void loadData() {
        crashService.logActivity("TabBar:LoadData");
        // Local time entries are uploaded only when connected; the reload batch runs in either
        // case.
        if (connectionService.hasInternetConnection(context)) {
            timeEntryImageUploader.uploadLocalTimeEntries(context);
        }
        final DispatchGroup group = new DispatchGroup();
        loadPersonAndPowerUps(group);
        group.notify(() -> {
            // Cleared first, so a failed batch does not block later loads.
            isPersonPowerUpsCallRunning.set(false);
            if (exception != null) {
                UI.showConnectionError(exception);
                return;
            }
            findPoliciesPowerUp();
            presentData();
            checkSubscriptionExpired();
            // Marked complete only after a batch without error, which enables the remote power-up
            // check.
            isFirstLoadComplete = true;
            navigateStartupTab();
        });
    }

    public void navigateActionLog() {
        // Returns until a load has set person.
        if (person == null) {
            return;
        }
        crashService.logActivity("TabBar:PresentActionLog");
        UI.showActionLog(person);
    }

    public void navigateHome() {
        crashService.logActivity("Initial:NavigateHome");
        // Offline mode is checked first, then subscription expiry. Only a non-expired, online
        // session shows home.
        if (parseCache.getOfflineModeEnabled(context)) {
            UI.showTrialExpiredPage(new DisabledScreenPresenter("Home", DisabledScreenTypes.HOME));
        } else if (!hasExpiredSubscriptionCompany()) {
            crashService.logActivity("TabBar:PresentHome");
            HomePresenter homePresenter = new HomePresenter(powerUpArray, context, socketStatus);
            PeopleListPresenter peopleListPresenter = new PeopleListPresenter(powerUpArray, context, socketStatus, "home_fragment");
            UI.showHomeTab(homePresenter, peopleListPresenter);
        } else {
            UI.showTrialExpiredPage(new DisabledScreenPresenter("Home", DisabledScreenTypes.TRIAL_EXPIRED));
        }
    }

    public void navigateInOut() {
        if (person == null) {
            return;
        }
        crashService.logActivity("Initial:NavigateInOut");
        // Check order: expiry first, then member with the restrict-jibbles policy, then personal
        // flow, then kiosk people list.
        boolean trialExpired = hasExpiredSubscriptionCompany();
        User user = userService.getCurrentUser();
        if (trialExpired) {
            UI.showTrialExpiredPage(new DisabledScreenPresenter("In/Out", DisabledScreenTypes.TRIAL_EXPIRED));
        } else if (policiesPowerupRestrictMobileJibbles && user.isMember()) {
            UI.showDisabledInOutPage(new DisabledScreenPresenter("In/Out", DisabledScreenTypes.DISABLED_IN_OUT));
        } else if (!(user.isAdminOrOwner() || user.isManager()) || userDefaults.getKioskDisabled(context)) {
            // Example: a member with selfies off and force-selfies on gets the photo flow. An
            // admin with selfies off gets the confirm screen.
            if (userDefaults.getSelfieDisabled(context) &&
                    (user.isAdminOrOwner() || user.isManager() || !policiesPowerupForceSelfies)) {
                presentPersonalTabWithComplete();
            } else {
                presentPersonalTabWithSnap();
            }
        } else {
            // Admins, owners and managers in kiosk mode get the people list instead of a personal
            // flow.
            presentKioskTab();
        }
    }

    public void navigateSettings() {
        if (person == null) {
            return;
        }
        crashService.logActivity("Initial:NavigateSettings");
        User user = userService.getCurrentUser();
        // In kiosk mode, admins and managers must pass the admin password before settings open;
        // everyone else gets personal settings directly.
        if (!userDefaults.getKioskDisabled(context) && (user.isAdminOrOwner() || user.isManager())) {
            crashService.logActivity("TabBar:PresentAdminSettings");
            AdminPasswordPresenter adminPasswordPresenter = new AdminPasswordPresenter(powerUpArray,
                    context,
                    socketStatus,
                    AdminPasswordPresenter.CallerType.SETTINGS);
            UI.showAdminPassword(adminPasswordPresenter);
        } else {
            crashService.logActivity("TabBar:PresentPersonalSettings");
            SettingsPresenter settingsPresenter = new SettingsPresenter(powerUpArray, person, context, socketStatus);
            UI.showSettingsTab(settingsPresenter);
        }
    }

    public void navigateTimesheets() {
        if (person == null) {
            return;
        }
        crashService.logActivity("Initial:NavigateTimesheets");
        // Offline mode shows a disabled timesheets page before any role check.
        if (parseCache.getOfflineModeEnabled(context)) {
            UI.showTrialExpiredPage(new DisabledScreenPresenter("Timesheets", DisabledScreenTypes.TIMESHEETS));
        } else if (person.isMember()) {
            openTimesheetsTab();
        } else if (person.isAdminOrOwner() || person.isManager()) {
            openDravaRexTab();
        } else {
            openTimesheetsTab();
        }
    }

    /**
     * EventBus delivers each posted EventBusEventType to every subscriber method taking that type,
     * on the main thread, so each handler filters by value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraPermissionsNotEnabled(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.CAMERA_PERMISSONS_NOT_ENABLED) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompanyChangedFromSettings(CompanyChangedEvent companyChangedEvent) {
        if (companyChangedEvent.getEventBusEventType() == EventBusEventType.COMPANY_CHANGED) {
            // When the event asks for offline data, the full cache reload runs; otherwise only the
            // load batch runs, followed by a socket reconnect.
            if (companyChangedEvent.getCacheOfflineData()) {
                reloadCache();
            } else {
                // Same batch as loadData, but on success it reconnects the socket instead of
                // choosing a startup tab.
                final DispatchGroup group = new DispatchGroup();
                loadPersonAndPowerUps(group);
                group.notify(() -> {
                    isPersonPowerUpsCallRunning.set(false);
                    if (exception != null) {
                        UI.showConnectionError(exception);
                        return;
                    }
                    findPoliciesPowerUp();
                    presentData();
                    checkSubscriptionExpired();
                    connectSocket(appInstance);
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomTimesheetEvent(OpenCustomTimesheetEvent openCustomTimesheetEvent) {
        if (openCustomTimesheetEvent.getEventBusEventType() == EventBusEventType.OPEN_CUSTOM_TIMESHEET) {
            TimesheetPresenter timesheetPresenter = openCustomTimesheetEvent.getTimesheetPresenter();
            UI.showTimesheetsTab(timesheetPresenter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInOutScreenCalledFromHome(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.ON_IN_OUT_SCREEN_CALLED_FROM_HOME) {
            UI.selectInOutTab();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnectionOffline(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.INTERNET_CONNECTION_OFFLINE) {
            // Offline events are ignored until power-ups have loaded at least once.
            if (powerUpArray.getPowerUps() == null) {
                return;
            }
            // With offline support enabled the app reloads from cache; otherwise only an alert is
            // shown.
            if (userDefaults.getOfflineEnabled(context)) {
                reloadAppOffline();
            } else {
                UI.showNoInternetConnectionAlert();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnectionOnline(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.INTERNET_CONNECTION_ONLINE) {
            UI.hideNoInternetConnectionAlert();
            // Hides the offline alert, then runs the online reload, which also uploads pending
            // local entries.
            reloadAppOnline();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMixpanelEventSent(MixpanelEvent mixpanelEvent) {
        if (mixpanelEvent.getEventBusEventType() == EventBusEventType.MIXPANEL_EVENT_SENT) {
            // Forwards the event key to analytics tracking.
            analyticsService.trackMixpanelEvent(mixpanelEvent.getEventKey());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTimeEntryAddedEvent(NewTimeEntryAddedEvent newTimeEntryAddedEvent) {
        if (newTimeEntryAddedEvent.getEventBusEventType() == EventBusEventType.NEW_TIME_ENTRY_ADDED) {
            // Action 1 shows the jibble-in popup; any other value shows the jibble-out popup.
            if (newTimeEntryAddedEvent.getAction() == 1) {
                UI.showJibbleInSuccessPopup();
            } else {
                UI.showJibbleOutSuccessPopup();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordCorrectInKioskModeShowSettings(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.PASSWORD_CORRECT_SHOW_SETTINGS) {
            // Follows a correct kiosk admin password. This path builds settings without
            // navigateSettings' null-person check.
            SettingsPresenter settingsPresenter = new SettingsPresenter(powerUpArray, person, context, socketStatus);
            UI.showSettingsTab(settingsPresenter);
            loadNPSSurvey();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionExpired(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.SESSION_EXPIRED) {
            // An expired session goes through the same sign-out as a manual one, which requires a
            // connection.
            logoutUser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingsChanged(SettingsChangedEvent settingsChangedEvent) {
        if (settingsChangedEvent.getEventBusEventType() == EventBusEventType.SETTINGS_CHANGED) {
            // Changing hide-log only affects the log tab and expiry state, so no data reload runs.
            if (settingsChangedEvent.getAction() == SettingsAction.HIDE_LOG) {
                presentLogTab();
                checkSubscriptionExpired();
            } else {
                final DispatchGroup group = new DispatchGroup();
                loadPersonAndPowerUps(group);
                group.notify(() -> {
                    isPersonPowerUpsCallRunning.set(false);
                    if (exception != null) {
                        UI.showConnectionError(exception);
                        return;
                    }
                    findPoliciesPowerUp();
                    presentData();
                    checkSubscriptionExpired();
                    // Applied after presentData, so the event's kiosk value overrides the home and
                    // timesheets states presentData set.
                    checkKioskAction(settingsChangedEvent);
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeamMemberStatusChanged(TeamMemberStatusChangedEvent teamMemberStatusChangedEvent) {
        // This handler does not check the event type, so every TeamMemberStatusChangedEvent is
        // processed.
        String teamMemberId = teamMemberStatusChangedEvent.getTeamMemberId();
        TimeEntry lastTimeEntry = teamMemberStatusChangedEvent.getLastTimeEntry();
        // Nothing is updated until a load has set personArray. Every entry with a matching
        // object id gets the update.
        if (personArray == null) {
            return;
        }
        for (Person person : personArray) {
            // Each person in the list must have a non-null object id, or equals throws.
            if (person.getObjectId().equals(teamMemberId)) {
                person.addLastTimeEntryUpdate(lastTimeEntry);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeEntrySaved(TimeEntrySavedEvent timeEntrySavedEvent) {
        if (timeEntrySavedEvent.getEventBusEventType() == EventBusEventType.TIME_ENTRY_SAVED) {
            // Runs the same popup and tab selection as a direct timeEntrySaved call.
            timeEntrySaved(timeEntrySavedEvent.getTimeEntry());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimesheetNavigateBackClicked(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.ON_TIMESHEET_NAVIGATE_BACK) {
            // Returns the UI to its root screen when the timesheet back event arrives.
            UI.backToRoot();
        }
    }

    public void onEmailInvitationRecieved(boolean isIntentHaveAnInvitation) {
        // Shows the message only when the intent carried an invitation.
        if (isIntentHaveAnInvitation) {
            UI.showMessage("Your invitation hasn't been accepted. Please logout before clicking on the link again.");
        }
    }

    public void presentInOutTab() {
        // Only enables the tab; it does not select it.
        UI.enableInOutTab();
    }

    public void reloadSettings() {
        crashService.logActivity("TabBar:PresentPersonalSettings");
        SettingsPresenter settingsPresenter = new SettingsPresenter(powerUpArray, person, context, socketStatus);
        UI.showSettingsTab(settingsPresenter);
    }

    public void selectHomeTab() {
        // In kiosk mode a request for home selects in/out instead.
        if (userDefaults.getKioskDisabled(context)) {
            UI.selectHomeTab();
        } else {
            UI.selectInOutTab();
        }
    }

    public void setUI(TabBarUI ui, GenericActivity activity) {
        // The CameraService is created for the given activity whenever the UI is set.
        this.UI = ui;
        cameraService = new CameraService(activity);
    }

    public void timeEntrySaved(TimeEntry timeEntry) {
        presentSuccess(timeEntry);
        // logTabDisabled already requires kiosk mode, so the compound test equals
        // logTabDisabled(). Trace: log disabled selects in/out; else ACTION_LOG selects the action
        // log; PEOPLE_LIST selects in/out; HOME selects home; any other value leaves the tab
        // unchanged.
        if ((logTabDisabled() && isKioskModeEnabled()) || directionScreenAfterTimeEntrySaved != ScreenTypes.ACTION_LOG) {
            if ((logTabDisabled() && isKioskModeEnabled()) || directionScreenAfterTimeEntrySaved != ScreenTypes.PEOPLE_LIST) {
                if (logTabDisabled() && isKioskModeEnabled()) {
                    UI.selectInOutTab();
                } else if (directionScreenAfterTimeEntrySaved == ScreenTypes.HOME) {
                    UI.selectHomeTab();
                }
            } else {
                UI.selectInOutTab();
            }
        } else {
            UI.selectActionLog();
        }
    }


    // -----------------------------------------------------------------------------------------------------
    // Parcelable
    // -----------------------------------------------------------------------------------------------------

    private TabBarPresenter(Parcel parcel, ClassLoader classLoader) {
    }

    /**
     * Recreated instances run only the field initializers, so their services are fresh, context,
     * UI and appInstance are null, and socketStatus is false.
     */
    public static final Creator<TabBarPresenter> CREATOR = new ClassLoaderCreator<TabBarPresenter>() {
        @Override
        public TabBarPresenter createFromParcel(Parcel parcel) {
            // Uses the class loader of the anonymous creator class.
            return new TabBarPresenter(parcel, getClass().getClassLoader());
        }

        @Override
        public TabBarPresenter createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new TabBarPresenter(parcel, classLoader);
        }

        @Override
        public TabBarPresenter[] newArray(int i) {
            // Returns an array of nulls of the requested length.
            return new TabBarPresenter[i];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Writes nothing, matching the parcel constructor, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
