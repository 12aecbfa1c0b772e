/*
 * Drives a settings screen through the SettingsUI interface: it works out power-up flags, loads
 * the user's companies by role, and tells the UI which rows to show, hide, enable or check.
 * loadData first recomputes the flags from powerUpArray, then starts an asynchronous two-stage
 * load (company lists, then power-ups for all of them) while the synchronous present methods
 * update the UI at once. Toggle handlers write UserDefaults and post EventBus events, and team
 * changes go through loadPowerUpList, which replaces powerUpArray and reruns loadData before the
 * caller's callback. setUI must be called before onCreate or loadData, because nearly every method
 * calls UI.
 */
package io.jibble.core.jibbleframework.presenters;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.parse.FindCallback;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.CompanyChangedEvent;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.MixpanelEvent;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.ScreenTypes;
import io.jibble.core.jibbleframework.domain.SettingsAction;
import io.jibble.core.jibbleframework.domain.SettingsChangedEvent;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.domain.UserRoleInCompany;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;
import io.jibble.core.jibbleframework.helpers.StringHelper;
import io.jibble.core.jibbleframework.interfaces.SettingsUI;
import io.jibble.core.jibbleframework.service.AnalyticsService;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.DeviceService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PowerUpService;
import io.jibble.core.jibbleframework.service.UploadLogService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SettingsPresenter implements Parcelable {

    /**
     * The four role lists stay null until the first company-list callback arrives.
     * getAllCompanyList, getAdminOwnerCompanyList and everything built on them need all four lists
     * to be non-null.
     */
    private ArrayList<Company> ownerCompanyArray;
    private ArrayList<Company> adminCompanyArray;
    private ArrayList<Company> memberCompanyArray;
    private ArrayList<Company> managerCompanyArray;
    /**
     * This holds the power-ups of the current team or teams. It is passed in at construction and
     * replaced on every loadPowerUpList; the temporary array built for all companies never goes
     * here.
     */
    private PowerUpArray powerUpArray;
    /**
     * These are the owner or admin companies whose kiosk-plus power-up is on and whose
     * subscription is not cancelled. The field is null until the first all-company power-up fetch
     * completes, and isMultiTeamMode reads its size.
     */
    private ArrayList<Company> kioskPlusEnabledCompanies;
    private Context context;
    private Person person;
    /**
     * The six power-up flags are rewritten together by findPoliciesPowerUp. isLoading keeps
     * loadCompanies from showing a second load indicator while a load is already running.
     */
    private boolean passcodePowerupEnabled, policiesPowerupForceSelfies, policiesPowerupForceLocation, geolocationPowerUpEnabled, isPersonalOfflineModeAllowed, isUsingServerTime, isLoading = false;
    private boolean socketStatus;


    public CompanyService companyService = new CompanyService();
    public DeviceService deviceService = new DeviceService();
    public UserService userService = new UserService();
    public UserDefaults userDefaults = new UserDefaults();
    public AnalyticsService analyticsService = new AnalyticsService();
    public CrashAnalyticsService crashAnalyticsService = new CrashAnalyticsService();
    public PowerUpService powerUpService = new PowerUpService();
    public UploadLogService uploadLogService = new UploadLogService();
    public ParseCache parseCache = new ParseCache();
    public StringHelper stringHelper = new StringHelper();
    public EventBusService eventBusService = new EventBusService();
    public ConnectionService connectionService = new ConnectionService();

    private ParseException exception;

    public SettingsUI UI;


    /**
     * Restoring from a parcel fills only the four company lists. Context, person, powerUpArray and
     * UI come back null and socketStatus comes back false, so setUI and the other fields have to
     * be supplied again before use.
     */
    public static final Creator<SettingsPresenter> CREATOR = new Creator<SettingsPresenter>() {
        @Override
        public SettingsPresenter createFromParcel(Parcel in) {
            return new SettingsPresenter(in);
        }

        @Override
        public SettingsPresenter[] newArray(int size) {
            return new SettingsPresenter[size];
        }
    };

    public void onDestroy() {
        eventBusService.unRegisterEvents(this);
    }

    /**
     * The check keeps a repeated onCreate from registering this object with the event bus twice.
     */
    public void onCreate() {
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this);
        }

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Settings");
        eventBusService.postNewEvent(event);
    }

    /**
     * The flags are recomputed first because presentKioskPlusEnabled, presentRecordLocation and
     * presentRecordSelfie read them. loadCompanies only starts an asynchronous load, so the
     * present calls after it run on the current team state without waiting for it.
     */
    public void loadData() {
        findPoliciesPowerUp();

        crashAnalyticsService.logActivity("Settings:Load");

        loadCompanies();

        presentKioskEnabled();

        presentPreFillJibbleEntry();

        checkIntercomAvailability();

        presentTeamMembers();

        presentVersion();

        presentKioskPlusEnabled();

        presentRecordLocation();

        presentRecordSelfie();
    }

    /**
     * All six flags are cleared before copying, so with a null powerUpArray every power-up feature
     * reads as off rather than keeping values from an earlier team.
     */
    private void findPoliciesPowerUp() {
        policiesPowerupForceSelfies = false;
        passcodePowerupEnabled = false;
        policiesPowerupForceLocation = false;
        geolocationPowerUpEnabled = false;
        isUsingServerTime = false;
        isPersonalOfflineModeAllowed = false;

        if (powerUpArray == null) {
            return;
        }

        policiesPowerupForceSelfies = powerUpArray.isPoliciesPowerupForceSelfies();
        passcodePowerupEnabled = powerUpArray.isPasscodePowerupEnabled();
        policiesPowerupForceLocation = powerUpArray.isPoliciesPowerupForceLocation();
        geolocationPowerUpEnabled = powerUpArray.isGeolocationPowerUpEnabled();
        isUsingServerTime = powerUpArray.isPoliciesPowerUpUsingServerTime();
        isPersonalOfflineModeAllowed = powerUpArray.isPoliciesPowerupPersonalOfflineMode();
    }

    /**
     * Turning kiosk off restores the passcode-disabled and log defaults, sends the tab bar to the
     * action log after the next saved entry, and drops multi-team kiosk state. Turning it on only
     * offers the multi-team option, unchecked, to online admins and owners. In both cases it then
     * broadcasts the change and refreshes the dependent rows.
     */
    public void kioskEnabled(boolean enabled) {
        User user = userService.getCurrentUser();

        if (!enabled) {
            userDefaults.setPasscodeDisabled(true, context);
            userDefaults.setHideLog(false, context);
            TabBarPresenter.directionScreenAfterTimeEntrySaved = ScreenTypes.ACTION_LOG;

            UI.hideMultiTeamInOneKiosk();

            // multiTeamInOneKioskEnabled(false) runs while the stored multi-team flag is still on,
            // and the flag is cleared only on the next statement. So its immediate selection
            // refresh still sees multi-team mode, and its asynchronous reload sees the cleared
            // flag.
            if (userDefaults.getMultiTeamEnabled(context)) {
                multiTeamInOneKioskEnabled(false);
            }

            userDefaults.setMultiTeamEnabledState(false, context);

            if (!parseCache.getOfflineModeEnabled(context)) {
                UI.showTeamEnabled();
            }
        }
        else {
            if (user.isAdminOrOwner()) {
                if (!parseCache.getOfflineModeEnabled(context)) {
                    UI.showMultiTeamInOneKiosk();
                    UI.setMultiTeamInKioskUnchecked();
                }
            }

        }

        sendKioskModeChangedNotification(enabled);

        presentKioskPlusEnabled();

        presentPreFillJibbleEntry();

        presentTeamMembers();

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Settings > Toggle Kiosk Mode");
        eventBusService.postNewEvent(event);
    }

    /**
     * Stage one fills the role lists. Only after it finishes can stage two ask for power-ups of
     * every company, because getAllCompanyList needs those lists. The team and offline rows are
     * presented last, once kioskPlusEnabledCompanies is known.
     */
    private void loadCompanies() {
        if (isLoading == false) {
            UI.showLoadIndicator();
            isLoading = true;
        }

        DispatchGroup root = new DispatchGroup();
        loadCompanyList(root);

        root.notify(() -> {
            // On a load error this returns before the second stage. The indicator is hidden,
            // isLoading is cleared, and kioskPlusEnabledCompanies keeps its earlier value.
            if (exception != null) {
                UI.showConnectionError(exception);
                UI.hideLoadIndicator();
                isLoading = false;
                return;
            }

            DispatchGroup group = new DispatchGroup();
            getAllPowerUpsForAllCompanies(group);

            group.notify(() -> {
                presentOfflineEnabled();
                setSingleOrMultiTeamSelectionOption();
                presentTeamLists();

                UI.hideLoadIndicator();
                isLoading = false;
            });
        });
    }

    private void loadCompanyList(DispatchGroup group) {
        group.enter();

        // The callback stores the lists and the exception even on failure. Since exception is
        // overwritten on each load, a later successful load with a null exception clears an
        // earlier error.
        companyService.companyList((ArrayList<Company> ownerCompanyArray,
                                    ArrayList<Company> adminCompanyArray,
                                    ArrayList<Company> memberCompanyArray,
                                    ArrayList<Company> managerCompanyArray,
                                    ParseException e) -> {

            this.ownerCompanyArray = ownerCompanyArray;
            this.adminCompanyArray = adminCompanyArray;
            this.memberCompanyArray = memberCompanyArray;
            this.managerCompanyArray = managerCompanyArray;
            this.exception = e;
            group.leave();

        }, parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    /**
     * The power-up error passed to this callback is ignored, and the group is still left.
     */
    private void getAllPowerUpsForAllCompanies(DispatchGroup group) {
        group.enter();

        powerUpService.findPowerUps(getAllCompanyList(), (objects, e) -> {
            // The power-ups for all companies go into a temporary array used only for the
            // kiosk-plus filter. findPoliciesPowerUp still reads the powerUpArray field, so the
            // flags keep describing the current team rather than every team.
            PowerUpArray tempPowerUpArray = new PowerUpArray();
            tempPowerUpArray.setPowerUps(objects);

            findPoliciesPowerUp();

            kioskPlusEnabledCompanies = getAllKioskPlusEnabledCompanies(tempPowerUpArray);

            group.leave();

        }, parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    /**
     * The combined list keeps the order owner, admin, member, manager. A company that appears in
     * more than one role list appears more than once here.
     */
    private ArrayList<Company> getAllCompanyList() {
        ArrayList<Company> allCompanyList = new ArrayList<>(ownerCompanyArray);

        allCompanyList.addAll(adminCompanyArray);
        allCompanyList.addAll(memberCompanyArray);
        allCompanyList.addAll(managerCompanyArray);

        return allCompanyList;
    }

    /**
     * Owners, admins and managers see the kiosk row enabled, and everyone else sees it disabled.
     * Separately, a stored kiosk-disabled value switches the toggle off whatever the role.
     */
    private void presentKioskEnabled() {
        User user = userService.getCurrentUser();

        if (user.isAdminOrOwner() || user.isManager()) {
            UI.showKioskEnabled();
        }
        else {
            UI.showKioskDisabled();
        }

        if (userDefaults.getKioskDisabled(context)) {
            UI.toggleKioskSwitch(false);
        }
    }

    /**
     * Visibility and enabled state are decided independently. The row shows only when kiosk is
     * disabled, and offline mode greys it out even when it is shown.
     */
    private void presentPreFillJibbleEntry() {
        if (userDefaults.getKioskDisabled(context)) {
            UI.showPreFillLastJibble();
        }
        else {
            UI.hidePreFillLastJibble();
        }


        if (parseCache.getOfflineModeEnabled(context)) {
            UI.disablePreFillLastJibble();
        }
        else {
            UI.enablePreFillLastJibble();
        }
    }

    private void checkIntercomAvailability()  {
        if (userService.getCurrentUser().isMember()) {
            analyticsService.reset();
        }
    }
    
    /**
     * The conditions short-circuit. The current company array is indexed only for owners, admins
     * or managers outside multi-team mode, so it must then hold at least one company. person is
     * read only when that company's subscription is not cancelled.
     */
    private void presentTeamMembers() {
        User user = userService.getCurrentUser();

        if((user.isAdminOrOwner() || user.isManager())
                && !userDefaults.getMultiTeamEnabled(context)
                && !companyService.getCurrentCompanyArray().get(0).getSubscriptionCancelled()
                && person.hasPermission(PermissionFlag.UPDATE_MEMBER.getValue())) {
            UI.showTeamMembersPreference();
        } else {
            UI.hideTeamMembersPreference();
        }

        if (parseCache.getOfflineModeEnabled(context)) {
            UI.disableTeamMembersPreference();
        } else {
            UI.enableTeamMembersPreference();
        }
    }

    private void presentVersion() {
        String appVersionName = deviceService.appVersionName(context);
        int appVersionCode = deviceService.appVersionCode(context);

        // The label is the version name followed by the version code in parentheses.
        String version = appVersionName + " (" + appVersionCode + ")";

        UI.showVersion(version);
    }

    /**
     * The first branch is for owners, admins and managers with kiosk enabled and the passcode
     * power-up on. Managers never get the multi-team row, and admins or owners get it only when
     * online.
     */
    private void presentKioskPlusEnabled() {
        User user = userService.getCurrentUser();

        if ((user.isAdminOrOwner() || user.isManager())
                && !userDefaults.getKioskDisabled(context)
                && passcodePowerupEnabled) {
            UI.showKioskPlusEnabled();
            UI.showKioskPlusEnabledSummary();

            if (user.isManager()) {
                UI.hideMultiTeamInOneKiosk();
            }
            else {
                if (!parseCache.getOfflineModeEnabled(context)) {
                    UI.showMultiTeamInOneKiosk();
                }
            }
        }
        else {
            // In this branch all four cases reduce to one rule: the summary says enabled exactly
            // when the passcode power-up is on, whatever the kiosk-disabled value. The row itself
            // is always shown as disabled.
            if (passcodePowerupEnabled && !userDefaults.getKioskDisabled(context)) {
                UI.showKioskPlusEnabledSummary();
            }
            else if (!passcodePowerupEnabled && userDefaults.getKioskDisabled(context)) {
                UI.showKioskPlusDisabledSummary();
            }
            else if (passcodePowerupEnabled && userDefaults.getKioskDisabled(context)) {
                UI.showKioskPlusEnabledSummary();
            }
            else {
                UI.showKioskPlusDisabledSummary();
            }
            UI.showKioskPlusDisabled();
            UI.hideMultiTeamInOneKiosk();
        }
    }

    private void presentRecordLocation() {
        if (geolocationPowerUpEnabled) {
            UI.showRecordGeolocation();
        }
        else {
            UI.hideRecordGeolocation();
        }

        // Members are forced on only when both the geolocation and the force-location power-ups
        // are on. In every other case the enabled state is left as the UI already has it.
        if (geolocationPowerUpEnabled && policiesPowerupForceLocation && userService.getCurrentUser().isMember()) {
            UI.enableRecordGeolocation();
        }
    }

    /**
     * The selfie row is always visible. Only members under a forced-selfie policy have it switched
     * on here.
     */
    private void presentRecordSelfie() {
        UI.showRecordSelfie();

        if (policiesPowerupForceSelfies && userService.getCurrentUser().isMember()) {
            UI.enableSelfie();
        }
    }

    public void contactSupport() {
        User user = userService.getCurrentUser();

        // Only owners, admins and managers with tracking usage explicitly disabled get the
        // Intercom variant. The null check comes before the unboxing cast, so a missing value
        // counts as false.
        if (user.isAdminOrOwner() || user.isManager()) {
            if (user.getDisableTrackingUsage() != null && (boolean)user.getDisableTrackingUsage()) {
                UI.showIntercomContactSupport();
            } else {
                UI.showContactSupport();
            }
        } else {
            UI.showContactSupport();
        }
    }

    public void preFillLastJibbleEnabled(boolean enabled) {}

    /**
     * When every saved team allows personal offline mode and the passcode power-up is on, members
     * are still forced offline-off if the current team's policy disallows personal offline mode.
     * Without the passcode power-up the row is hidden and offline is forced off. The switch is set
     * last, so it reflects any forced value.
     */
    private void presentOfflineEnabled() {

        Set<String> multiSelectedTeams = userDefaults.getMultiSelectedCompanyIds(context);

        // areAllSelectedTeamsHaveOfflineModeEnabled is reached only when a saved set exists, and
        // it needs powerUpArray to be non-null. An empty saved set passes the check.
        if (multiSelectedTeams != null && areAllSelectedTeamsHaveOfflineModeEnabled(multiSelectedTeams) && passcodePowerupEnabled) {
            if (!isPersonalOfflineModeAllowed) {
                if (userService.getCurrentUser().isMember()) {
                    userDefaults.setOfflineEnabled(false, context);
                }
            }

            UI.showOfflineEnabled();
        }
        else {
            if (passcodePowerupEnabled) {
                UI.showOfflineEnabled();
            } else {
                UI.hideOfflineEnabled();
                userDefaults.setOfflineEnabled(false, context);
            }

        }
        UI.toggleOfflineSwitch(userDefaults.getOfflineEnabled(context));
    }

    /**
     * The saved selection becomes the id of the first kiosk-plus company, while the current
     * company array becomes the first entry of companyList, which begins with the owner companies.
     * Both lists must be non-empty, or get(0) and subList(0, 1) throw.
     */
    private void clearMultiTeamSelectionAndSetDefaultTeam(ArrayList<Company> companyList) {
        userDefaults.setMultiSelectedCompanyIds(new HashSet<String>(), context);
        Set<String> selectedCompanyIds = new HashSet<>();
        selectedCompanyIds.add(kioskPlusEnabledCompanies.get(0).getObjectId());
        companyService.setCurrentCompanyArray(companyList.subList(0, 1));
        userDefaults.setMultiSelectedCompanyIds(selectedCompanyIds, context);
    }

    /**
     * The callback is empty because loadPowerUpList itself reruns loadData after replacing the
     * power-ups.
     */
    public void multiTeamInOneKioskEnabled(boolean enabled) {
        if (!enabled) {
            ArrayList<Company> companyList = getAllCompanyList();
            clearMultiTeamSelectionAndSetDefaultTeam(companyList);
        }

        setSingleOrMultiTeamSelectionOption();

        loadPowerUpList((FindCallback<PowerUp>) (objects, e) -> {

        });
    }

    /**
     * Changing offline mode in either direction needs a connection. Without one, the toggle is put
     * back to its previous position and nothing is stored.
     */
    public void offlineEnabled(boolean enabled) {
        if (!connectionService.hasInternetConnection(context)) {
            UI.showOfflineModeCannotDisabledWhenOffline();
            UI.checkOfflineToggle(!enabled);
            return;
        }

        // For members whose policy disallows personal offline mode, the stored value is forced off
        // and the method returns before any event or cache reset.
        if (!isPersonalOfflineModeAllowed) {
            if (userService.getCurrentUser().isMember()) {
                UI.showEnablingOfflineModeNotAllowed();
                userDefaults.setOfflineEnabled(false, context);
                return;
            }
        }

        if (isUsingServerTime && enabled) {
            UI.showServerTimeClockEnabledWarning();
        }

        // The company-changed event with true is posted before the new value is saved.
        if(enabled) {
            CompanyChangedEvent companyChangedEvent = new CompanyChangedEvent(EventBusEventType.COMPANY_CHANGED, null, true);
            eventBusService.postNewEvent(companyChangedEvent);
        }

        userDefaults.setOfflineEnabled(enabled, context);

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Settings > Toggle Offline Mode");
        eventBusService.postNewEvent(event);

        // Turning offline mode off clears the Parse cache. A reset failure is only printed, so the
        // stored setting still changes.
        if (!enabled) {
            try {
                parseCache.reset();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The child presenter receives the current powerUpArray and person as they stand at this
     * moment.
     */
    public void selectTeamMembers() {
        TeamMembersPresenter teamMembersPresenter = new TeamMembersPresenter(powerUpArray, person, context, socketStatus);

        UI.showTeamMembersScreen(teamMembersPresenter);
    }

    public void selectKioskMode() {
        KioskSettingsPresenter kioskSettingsPresenter = new KioskSettingsPresenter(isUsingServerTime, passcodePowerupEnabled, context, socketStatus);

        UI.showKioskModeSettings(kioskSettingsPresenter);

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "Click on Mobile+");
        eventBusService.postNewEvent(event);
    }

    /**
     * findCompany returns null for an unknown id. That null is added to the list and later
     * dereferenced in the callback, so the id must belong to one of the loaded role lists.
     */
    public void teamSelected(String companyId) {
        crashAnalyticsService.logActivity("Settings:TeamSelected");

        Company selectedCompany = findCompany(companyId);

        List<Company> companyArrayList = new ArrayList<>();

        companyArrayList.add(selectedCompany);

        // The saved multi-selection is replaced by this single id, so the single-team and
        // multi-team stores agree.
        addTeamIdToMultiSelectedTeamIds(companyId);

        companyService.setCurrentCompanyArray(companyArrayList);

        if (userService.getCurrentUser().getDisableTrackingUsage() != null && (boolean)userService.getCurrentUser().getDisableTrackingUsage()) {
            analyticsService.updateUserData(companyArrayList, context);
        }

        // loadPowerUpList has already rerun loadData by the time this callback runs. On an error
        // the callback therefore only skips the event, the role update and the selection.
        loadPowerUpList((objects, e) -> {
            if (e != null) {
                return;
            }

            // Both branches post the same event, differing only in whether stored offline mode is
            // on.
            if (userDefaults.getOfflineEnabled(context)) {
                CompanyChangedEvent companyChangedEvent = new CompanyChangedEvent(EventBusEventType.COMPANY_CHANGED, null,true);
                eventBusService.postNewEvent(companyChangedEvent);
            }
            else {
                CompanyChangedEvent companyChangedEvent = new CompanyChangedEvent(EventBusEventType.COMPANY_CHANGED, null,false);
                eventBusService.postNewEvent(companyChangedEvent);
            }

            setCurrentUserRole(companyArrayList.get(0));
            UI.selectTeam(selectedCompany.getName(), selectedCompany.getObjectId());
        });
    }

    /**
     * Roles are checked in the order owner, admin, manager. A company found in none of those
     * lists, including one only in the member list, gives MEMBER.
     */
    private void setCurrentUserRole(Company selectedCompany) {
        User user = userService.getCurrentUser();

        if (ownerCompanyArray != null && ownerCompanyArray.contains(selectedCompany)) {
            user.setUserRoleInCompany(UserRoleInCompany.OWNER);
        }
        else if (adminCompanyArray != null && adminCompanyArray.contains(selectedCompany)) {
            user.setUserRoleInCompany(UserRoleInCompany.ADMIN);
        }
        else if (managerCompanyArray != null && managerCompanyArray.contains(selectedCompany)) {
            user.setUserRoleInCompany(UserRoleInCompany.MANAGER);
        }
        else {
            user.setUserRoleInCompany(UserRoleInCompany.MEMBER);
        }
    }

    private void addTeamIdToMultiSelectedTeamIds(String objectId) {
        Set<String> multiSelectedTeamIds = new HashSet<>();

        multiSelectedTeamIds.add(objectId);

        userDefaults.setMultiSelectedCompanyIds(multiSelectedTeamIds, context);
    }

    /**
     * The warning and the event run after loadPowerUpList has replaced powerUpArray. The offline
     * check therefore reads the power-ups just fetched for the new selection.
     */
    public void multipleTeamsSelected(Set<String> multiSelectedTeamIds) {
        setMultiSelectedCompanies(multiSelectedTeamIds);

        loadPowerUpList(new FindCallback<PowerUp>() {
            @Override
            public void done(List<PowerUp> objects, ParseException e) {
                if (e != null) {
                    return;
                }

                if (!areAllSelectedTeamsHaveOfflineModeEnabled(multiSelectedTeamIds)) {
                    UI.showWarningOfflineModeNotAvailableForAllSelectedTeams();
                }

                if (userDefaults.getOfflineEnabled(context)) {
                    CompanyChangedEvent companyChangedEvent = new CompanyChangedEvent(EventBusEventType.COMPANY_CHANGED, null,true);
                    eventBusService.postNewEvent(companyChangedEvent);
                }
                else {
                    userDefaults.setOfflineEnabled(false, context);
                    CompanyChangedEvent companyChangedEvent = new CompanyChangedEvent(EventBusEventType.COMPANY_CHANGED, null,false);
                    eventBusService.postNewEvent(companyChangedEvent);
                }
            }
        });
    }

    /**
     * Ids that match no loaded company are left out of the current company array, but the full id
     * set is still sent to the UI. A team name is shown only when exactly one company is resolved,
     * and it is empty otherwise.
     */
    private void setMultiSelectedCompanies(Set<String> multiSelectedTeamIds) {
        List<Company> companyList = findCompanies(new ArrayList<>(multiSelectedTeamIds));

        companyService.setCurrentCompanyArray(companyList);

        String teamName = "";

        if (companyList.size() == 1) {
            teamName = companyList.get(0).getName();
        }

        UI.selectMultipleTeams(teamName, multiSelectedTeamIds);
    }

    /**
     * The offline flag is read once, before the request. Every successful or failed fetch replaces
     * powerUpArray, recomputes the flags and reruns the whole loadData, including a fresh company
     * load, before handing the result to the caller.
     */
    private void loadPowerUpList(FindCallback<PowerUp> callback) {
        boolean isOfflineMode = parseCache.getOfflineModeEnabled(context);

        powerUpService.findPowerUps(companyService.getCurrentCompanyArray(), (objects, e) -> {
            powerUpArray = new PowerUpArray();
            powerUpArray.setPowerUps(objects);

            findPoliciesPowerUp();

            loadData();

            callback.done(objects, e);
        },isOfflineMode, socketStatus, context);
    }

    /**
     * Only owner and admin companies are considered, in owner-then-admin order. A company is kept
     * when kiosk plus is on for it in the all-company power-ups and its subscription is not
     * cancelled.
     */
    private ArrayList<Company> getAllKioskPlusEnabledCompanies(PowerUpArray tempPowerUpArray) {

        ArrayList<Company> kioskPlusEnabledCompanies = new ArrayList<>();

        ArrayList<Company> adminOwnerCompanyList = getAdminOwnerCompanyList();

        for (Company company : adminOwnerCompanyList) {
            if (tempPowerUpArray.isKioskPlusEnabledForCompany(company) && !company.getSubscriptionCancelled()) {
                kioskPlusEnabledCompanies.add(company);
            }
        }

        return kioskPlusEnabledCompanies;
    }

    private ArrayList<Company> getAdminOwnerCompanyList() {
        ArrayList<Company> adminOwnerCompanyList = new ArrayList<>(ownerCompanyArray);

        adminOwnerCompanyList.addAll(adminCompanyArray);

        return adminOwnerCompanyList;
    }

    /**
     * Offline mode disables all three team selectors, and being online enables them again.
     */
    private void presentTeamLists() {
        if (parseCache.getOfflineModeEnabled(context)) {
            UI.showTeamDisabled();
            UI.showMultiTeamsDisabled();
            UI.showMultiTeamsInOneKioskDisabled();
        }
        else {
            UI.showMultiTeamsInOneKioskEnabled();
            UI.showTeamEnabled();
        }
    }

    /**
     * Both modes rebuild the team list. In multi-team mode the saved multi-selection is also
     * applied again, so the current company array and the UI follow the stored ids.
     */
    private void setSingleOrMultiTeamSelectionOption() {
        if (isMultiTeamMode()) {
            presentTeamList();
            UI.toggleVisibilityMultiTeamSelection(true);
            UI.toggleVisibilitySingleTeamSelection(false);

            if (userDefaults.getMultiSelectedCompanyIds(context) != null) {
                setMultiSelectedCompanies(userDefaults.getMultiSelectedCompanyIds(context));
            }
        }
        else {
            presentTeamList();
            UI.toggleVisibilityMultiTeamSelection(false);
            UI.toggleVisibilitySingleTeamSelection(true);
        }
    }

    /**
     * Multi-team mode needs both the stored flag and at least one kiosk-plus company.
     * kioskPlusEnabledCompanies must already be set, since it starts as null.
     */
    private boolean isMultiTeamMode() {
        return userDefaults.getMultiTeamEnabled(context) && kioskPlusEnabledCompanies.size() != 0;
    }

    /**
     * In multi-team mode the list is the non-empty kiosk-plus list. Otherwise it is every company,
     * which must not be empty because of the get(0) calls below.
     */
    private void presentTeamList() {

        ArrayList<String> teamNames = new ArrayList<>();

        ArrayList<String> teamIds = new ArrayList<>();

        ArrayList<Company> companies;

        if (isMultiTeamMode()) {
            companies = kioskPlusEnabledCompanies;
            setInitialMultiTeamsIfNotSet(companies);
        }
        else {
            companies = getAllCompanyList();
            setInitialMultiTeamsIfNotSet(companies);
        }

        // Names and ids are added in the same order, so the UI can pair them by position.
        for (Company company : companies) {
            teamNames.add(company.getName());
            teamIds.add(company.getObjectId());
        }

        UI.showTeamList(teamNames, teamIds);

        List<Company> currentTeams = companyService.getCurrentCompanyArray();

        // A single current team is selected as it is. With no current array, or more or fewer than
        // one team, the first company of the shown list is selected instead.
        if (currentTeams != null) {
            if (currentTeams.size() == 1) {
                UI.selectTeam(currentTeams.get(0).getName(), currentTeams.get(0).getObjectId());
            }
            else {
                UI.selectTeam(companies.get(0).getName(), companies.get(0).getObjectId());
            }
        }
        else {
            UI.selectTeam(companies.get(0).getName(), companies.get(0).getObjectId());
        }
    }

    /**
     * With nothing saved, the first company becomes both the current team and the saved selection.
     * Otherwise the saved ids are resolved into companies; for example, saved ids {a, b} with only
     * a loaded give a current array of [a].
     */
    private void setInitialMultiTeamsIfNotSet(ArrayList<Company> companies) {
        Set<String> multiSelectedTeamIds = userDefaults.getMultiSelectedCompanyIds(context);

        if (multiSelectedTeamIds == null || multiSelectedTeamIds.size() == 0) {
            Set<String> companyIds = new HashSet<>();

            companyIds.add(companies.get(0).getObjectId());

            companyService.setCurrentCompanyArray(companies.subList(0, 1));

            userDefaults.setMultiSelectedCompanyIds(companyIds, context);
        }
        else {
            List<Company> teams = findCompanies(new ArrayList<>(multiSelectedTeamIds));
            companyService.setCurrentCompanyArray(teams);
        }
    }

    /**
     * The loop does not stop at a match, so when a company appears in several role lists the
     * occurrence from the later list is returned. Companies without an id are skipped, and an
     * unknown id gives null.
     */
    private Company findCompany(String objectId) {
        Company copyCompany = null;

        ArrayList<Company> allCompanyList = getAllCompanyList();

        for (Company company : allCompanyList) {
            if (company.getObjectId() == null ) {
                continue;
            }

            else if (company.getObjectId().equals(objectId)) {
                copyCompany = company;
            }
        }

        return copyCompany;
    }

    /**
     * Results follow the order of the given ids. A company listed under two roles is added twice,
     * and unknown ids add nothing.
     */
    private List<Company> findCompanies(List<String> companyIds) {
        List<Company> companies = new ArrayList<>();

        ArrayList<Company> allCompanyList = getAllCompanyList();

        for (String companyId : companyIds) {
            for (Company company : allCompanyList) {
                if (company.getObjectId() == null) {
                    continue;
                }

                else if (company.getObjectId().equals(companyId)) {
                    companies.add(company);
                }
            }
        }

        return companies;
    }

    /**
     * This reads the current powerUpArray, so it must be non-null. An empty set returns true.
     */
    private boolean areAllSelectedTeamsHaveOfflineModeEnabled(Set<String> multiSelectedTeamIds) {
        for (String companyId : multiSelectedTeamIds) {
            if (!powerUpArray.isPoliciesPowerupPersonalOfflineMode(companyId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Nothing is stored here. A member under a forced-selfie policy who switches selfies off is
     * only shown the selfie setting as enabled again.
     */
    public void selfieEnabled(boolean enabled) {
        if (policiesPowerupForceSelfies && !enabled && userService.getCurrentUser().isMember()) {
            UI.showSelfieEnabled();
        }

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Settings > Toggle Camera for Selfies");
        eventBusService.postNewEvent(event);
    }

    /**
     * Under a forced-location policy a member's request to turn location off is overridden, and
     * true is stored instead.
     */
    public void locationEnabled(boolean enabled) {
        if (geolocationPowerUpEnabled && policiesPowerupForceLocation && !enabled && userService.getCurrentUser().isMember()) {
            userDefaults.setLocationEnabled(true, context);
            UI.showLocationEnabled();
        }
        else {
            userDefaults.setLocationEnabled(enabled, context);
        }

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Settings > Toggle Record Location");
        eventBusService.postNewEvent(event);
    }

    private void sendKioskModeChangedNotification(boolean enabled) {
        SettingsChangedEvent settingsChangedEvent = new SettingsChangedEvent(EventBusEventType.SETTINGS_CHANGED,
                enabled, SettingsAction.KIOSK_MODE);

        eventBusService.postNewEvent(settingsChangedEvent);
    }

    /**
     * Sign-out is refused without a connection. The kiosk value is removed and the activity logged
     * before logout, and the local defaults and analytics are reset afterwards, before returning
     * to the initial screen.
     */
    public void signOut() {

        if (!connectionService.hasInternetConnection(context)) {
            UI.showInternetConnectionRequiredWarning();
            return;
        }

        userDefaults.removeKioskValue(context);

        crashAnalyticsService.logActivity("Settings:SignOut");

        uploadLogService.reset();

        userService.logOut();

        userDefaults.reset(context);

        analyticsService.reset();

        UI.showInitialScreen();
    }

    public boolean isOffline() {
        return parseCache.getOfflineModeEnabled(context);
    }

    /**
     * Both handlers receive every EventBusEventType posted and act only on their own value. They
     * run on the main thread, where the UI calls in loadData and signOut are made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerUpsChanged(EventBusEventType event) {
        if (event == EventBusEventType.POWERUPS_CHANGED) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdminRemovedSignOut(EventBusEventType event) {
        if (event == EventBusEventType.ADMIN_REMOVED_SIGN_OUT) {
            signOut();
        }
    }

    public void initializeIntercom(Application application, String apiKey, String appId) {
        analyticsService.initializeIntercom(application, apiKey, appId);
    }

    /**
     * Only these four values are taken here. The company lists stay null until loadCompanies
     * completes, and the UI must be attached with setUI.
     */
    public SettingsPresenter(PowerUpArray powerUpArray, Person person, Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.powerUpArray = powerUpArray;
        this.person = person;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the four company lists are written. Their order must match the read order in the parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(ownerCompanyArray);
        dest.writeList(adminCompanyArray);
        dest.writeList(memberCompanyArray);
        dest.writeList(managerCompanyArray);
    }

    /**
     * Each list is created and assigned inside the readList call, so it is filled in the same
     * order writeToParcel wrote it.
     */
    private SettingsPresenter(Parcel in) {
        in.readList(ownerCompanyArray = new ArrayList<>(), Company.class.getClassLoader());
        in.readList(adminCompanyArray = new ArrayList<>(), Company.class.getClassLoader());
        in.readList(memberCompanyArray = new ArrayList<>(), Company.class.getClassLoader());
        in.readList(managerCompanyArray = new ArrayList<>(), Company.class.getClassLoader());
    }

    public void setUI(SettingsUI UI) {
        this.UI = UI;
    }

    public PowerUpArray getPowerUpArray() {
        return powerUpArray;
    }

    public Context getContext() {
        return context;
    }

    public boolean isPasscodePowerupEnabled() {
        return passcodePowerupEnabled;
    }

    public boolean isPoliciesPowerupForceSelfies() {
        return policiesPowerupForceSelfies;
    }

    public boolean isGeolocationPowerUpEnabled() {
        return geolocationPowerUpEnabled;
    }

    public boolean isPoliciesPowerupForceLocation() {
        return policiesPowerupForceLocation;
    }

    public ArrayList<Company> getOwnerCompanyArray() {
        return ownerCompanyArray;
    }
    public ArrayList<Company> getAdminCompanyArray() {
        return adminCompanyArray;
    }

    public ArrayList<Company> getMemberCompanyArray() {
        return memberCompanyArray;
    }

    public ArrayList<Company> getManagerCompanyArray() {
        return managerCompanyArray;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }
}
