/*
 * Decides which screen the app opens on at start-up and drives the chain of loads that leads
 * there. loadData is the entry point. With no signed-in user, it routes by the invite fields.
 * Otherwise it loads the user's companies by role, picks the current companies and the user's
 * role, fetches power-ups, and then continues on the offline or the connected path. The connected
 * path may refresh the local Parse cache or run the invite token request before
 * presentTabBarScreen chooses between the first-team, kiosk, tracking agreement and tab bar
 * screens. The four role lists, the chosen companies and the invite fields are shared state read
 * across these steps, and without internet a handler schedules loadData again after 30 seconds.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Message;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.domain.UserRoleInCompany;
import io.jibble.core.jibbleframework.generic.SingleResultCallback;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;
import io.jibble.core.jibbleframework.interfaces.InitialUI;
import io.jibble.core.jibbleframework.service.AnalyticsService;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PowerUpService;
import io.jibble.core.jibbleframework.service.PushNotificationService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;
import io.jibble.core.jibbleframework.service.networking.EUCheckService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitialPresenter {

    /**
     * Screen callbacks. Every routing step calls this directly, so setUI must run before loadData
     * or before the recheck handler fires.
     */
    public InitialUI UI;
    public EventBusService eventBusService = new EventBusService();
    private Context context;
    /**
     * Invite details default to empty strings so the isEmpty and equals checks in loadData,
     * startConnected and presentTabBarScreen work before setInvitedUserInfo is called. newUser is
     * compared with "1" (show sign-up) and "0" (run the existing-user token request).
     */
    private String inviteToken = "", inviteFirstName = "", inviteLastName = "", inviteEmail = "", mobilePhone = "", newUser = "";
    public ConnectionService connectionService = new ConnectionService();
    public CompanyService companyService = new CompanyService();
    public UserDefaults userDefaults = new UserDefaults();
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    public AnalyticsService analyticsService = new AnalyticsService();
    public UserService userService = new UserService();
    public ParseCache parseCache = new ParseCache();
    public EUCheckService euCheckService = new EUCheckService();

    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that creates the presenter. Any message it receives reruns the whole loadData chain.
     */
    public android.os.Handler recheckConnectionHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadData();
        }
    };
    public PushNotificationService pushNotificationService = new PushNotificationService();
    public PowerUpService powerUpService = new PowerUpService();
    public PowerUpArray powerUpArray = new PowerUpArray();
    private boolean socketStatus;
    /**
     * Company lists by role, filled only by a successful loadCompanyAndRoles. findRole,
     * firstCompany and getSelectedCompaniesFromDefaults read them, so that load must have finished
     * first.
     */
    private ArrayList<Company> ownerCompanyArray;
    private ArrayList<Company> adminCompanyArray;
    private ArrayList<Company> memberCompanyArray;
    private ArrayList<Company> managerCompanyArray;
    /**
     * Companies chosen for this session, set by loadCurrentCompanyArray and read by loadUserRole.
     */
    private List<Company> companyArray;

    public InitialPresenter(Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
    }

    /**
     * Runs after the token request whatever its outcome. If no user is signed in by then the login
     * screen is shown; otherwise push notifications are bound to the user's id before routing.
     */
    private void checkCurrentUserThenInitialize() {
        crashService.logActivity("Initial:CheckCurrentUserThenInitialize");
        if (userService.getCurrentUser() == null) {
            UI.showLoginScreen();
        } else {
            pushNotificationService.setUserId(userService.getCurrentUser().getObjectId());
            presentTabBarScreen();
        }
    }

    /**
     * Every role list is checked for every company and each match overwrites role, so the result
     * comes from the last match found. Lists are checked in owner, admin, member, manager order,
     * so a company in both the owner and manager lists yields MANAGER; a break only stops the scan
     * of the current list. With no match, or an empty list, the result is UNKNOWN.
     */
    private UserRoleInCompany findRole(List<Company> companies)
    {
        UserRoleInCompany role = UserRoleInCompany.UNKNOWN;

        for (Company tempCompany: companies) {
            for (Company ownerCompany: ownerCompanyArray) {
                if (ownerCompany.hasSameId(tempCompany)) {
                    role = UserRoleInCompany.OWNER;
                    break;
                }
            }

            for (Company adminCompany: adminCompanyArray) {
                if (adminCompany.hasSameId(tempCompany)) {
                    role = UserRoleInCompany.ADMIN;
                    break;
                }
            }

            for (Company memberCompany: memberCompanyArray) {
                if (memberCompany.hasSameId(tempCompany)) {
                    role = UserRoleInCompany.MEMBER;
                }
            }

            for (Company memberCompany: managerCompanyArray) {
                if (memberCompany.hasSameId(tempCompany)) {
                    role = UserRoleInCompany.MANAGER;
                }
            }
        }

        return role;
    }

    /**
     * Picks the first company in the priority order owner, admin, member, manager. For example,
     * with no owner companies and an admin list [B, C] it returns B. Returns null when all four
     * lists are empty.
     */
    private Company firstCompany() {
        if (ownerCompanyArray.size() > 0) {
            return ownerCompanyArray.get(0);
        } else if (adminCompanyArray.size() > 0) {
            return adminCompanyArray.get(0);
        } else if (memberCompanyArray.size() > 0) {
            return memberCompanyArray.get(0);
        } else if (managerCompanyArray.size() > 0) {
            return managerCompanyArray.get(0);
        }

        return null;
    }

    /**
     * Rebuilds the saved multi-selection by matching the stored company ids against all role
     * lists, in the id set's iteration order. Returns null when nothing is saved. The result may
     * be empty if no stored id matches a loaded company, and a company present in two role lists
     * is added twice.
     */
    private List<Company> getSelectedCompaniesFromDefaults() {
        Set<String> companyIdsSet = userDefaults.getMultiSelectedCompanyIds(context);

        if (companyIdsSet == null || companyIdsSet.size() == 0) {
            return null;
        }

        ArrayList<Company> companyArrayList = new ArrayList<>();
        companyArrayList.addAll(ownerCompanyArray);
        companyArrayList.addAll(adminCompanyArray);
        companyArrayList.addAll(memberCompanyArray);
        companyArrayList.addAll(managerCompanyArray);

        List<Company> list = new ArrayList<>();
        for (String teamId : companyIdsSet) {
            for (Company company : companyArrayList) {
                if (company.getObjectId() != null && company.getObjectId().equals(teamId)) {
                    list.add(company);
                }
            }
        }

        return list;
    }

    /**
     * Caches in two stages: cacheAllWithGroup first, and only if that succeeds, every Parse object
     * using the team action log page size. The second stage's error is not inspected;
     * startConnected runs after it either way.
     */
    private void loadCache() {
        crashService.logActivity("Initial:LoadCache");
        parseCache.cacheAllWithGroup(this.context, cacheMaxSuccess -> {
            if (!cacheMaxSuccess) {
                UI.showConnectionError(new Exception("Offline Mode Load Error!"));
            } else {
                DispatchGroup dispatchGroup = new DispatchGroup();
                parseCache.cacheAllParseObjects(dispatchGroup, TeamActionLogPresenter.getPageSize(), socketStatus, context, errorCacheAll -> startConnected());
            }
        });
    }

    /**
     * Fetches the user's companies split by role. Error code 209 leads to onboarding and any other
     * error to a connection error; in both cases completion still receives the error. On success
     * the role lists are stored, the current companies and role are set, and completion gets null.
     * If no current company can be set, the first-team screen is shown and completion is not
     * called, which ends the chain.
     */
    private void loadCompanyAndRoles(SingleResultCallback<Exception> completion, boolean isOffline) {
        crashService.logActivity("Initial:LoadCompanyAndRoles");
        companyService.companyList((ownerCompanyResult, adminCompanyResult, memberCompanyResult, ownerManagerResult, companyError) -> {
            boolean hasCompanyError = companyError != null;

            if (hasCompanyError && companyError.getCode() == 209) {
                UI.showOnboarding();
            } else if (hasCompanyError) {
                UI.showConnectionError(companyError);
            } else {
                // The casts require the service to return ArrayList instances; any other List type
                // would throw ClassCastException here.
                ownerCompanyArray = (ArrayList<Company>) ownerCompanyResult;
                adminCompanyArray = (ArrayList<Company>) adminCompanyResult;
                memberCompanyArray = (ArrayList<Company>) memberCompanyResult;
                managerCompanyArray = (ArrayList<Company>) ownerManagerResult;

                loadCurrentCompanyArray();
                if (companyService.getCurrentCompanyArray() == null) {
                    crashService.logActivity("Initial:FirstTeam");
                    UI.showFirstTeamScreen();
                    return;
                } else {
                    loadUserRole();
                }
            }

            completion.done(companyError);
        }, isOffline, socketStatus, context);
    }

    /**
     * Uses the saved selection when it yields at least one company, passing it to analytics and to
     * the company service. Otherwise it falls back to firstCompany and saves only that company's
     * id as the new selection, so the next start restores it. If the user has no companies at all,
     * the service's current array is not set here.
     */
    private void loadCurrentCompanyArray() {
        companyArray = getSelectedCompaniesFromDefaults();

        if (companyArray == null || companyArray.isEmpty()) {
            // No saved selection - choose the first company
            companyArray = new ArrayList<>();
            Company temporaryCompany = firstCompany();

            if (temporaryCompany != null) {
                companyArray.add(temporaryCompany);
                companyService.setCurrentCompanyArray(companyArray);
            }

            if (companyService.getCurrentCompanyArray() != null) {
                Set<String> companyIds = new HashSet<>();
                companyIds.add(companyService.getCurrentCompanyArray().get(0).getObjectId());
                userDefaults.setMultiSelectedCompanyIds(companyIds, context);
            }
        } else {
            analyticsService.updateUserData(companyArray, context);
            companyService.setCurrentCompanyArray(companyArray);
        }
    }

    /**
     * Loads power-ups for the current companies and stores null when none come back. It then
     * chooses the start path: offline only when offline mode is on and the cache is in sync,
     * connected otherwise. Offline mode is read twice, once to tell the service how to fetch and
     * again after the fetch.
     */
    private void loadPowerUp() {
        crashService.logActivity("Initial:LoadPowerUp");
        powerUpService.findPowerUps(companyService.getCurrentCompanyArray(), (objects, e) -> {
            if (objects != null) {
                powerUpArray.setPowerUps(objects);
            } else {
                powerUpArray.setPowerUps(null);
            }

            boolean isOfflineModeEnabled = parseCache.getOfflineModeEnabled(this.context);
            boolean isCacheOutOfSync = userDefaults.isCacheOutOfSync(this.context);
            if (isOfflineModeEnabled && !isCacheOutOfSync) {
                startOffline();
            } else {
                startConnected();
            }
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    /**
     * Needs loadCurrentCompanyArray to have run and a signed-in user; stores the role found for
     * the chosen companies on that user.
     */
    private void loadUserRole() {
        UserRoleInCompany userRoleInCompany = findRole(companyArray);
        userService.getCurrentUser().setUserRoleInCompany(userRoleInCompany);
    }

    /**
     * Runs the existing-user token request when nobody is signed in, or when an invite token is
     * present and its email matches the signed-in user. Success, an error response and a network
     * failure all continue in checkCurrentUserThenInitialize. In every other case it goes straight
     * to the tab bar, with push notifications bound to the user.
     */
    private void makeExistingUserTokenRequest() {
        crashService.logActivity("Initial:MakeExistingUserTokenRequest");
        if (userService.getCurrentUser() == null || (!inviteToken.isEmpty() && inviteEmail.equals(userService.getCurrentUser().getEmail()))) {
            userService.existingUserTokenRequest(inviteToken, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String resultBody = response.body();
                    if (response.isSuccessful() && resultBody != null) {
                        checkCurrentUserThenInitialize();
                    } else {
                        checkCurrentUserThenInitialize();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    checkCurrentUserThenInitialize();
                }
            });
        } else {
            pushNotificationService.setUserId(userService.getCurrentUser().getObjectId());
            presentTabBarScreen();
        }
    }

    /**
     * Shows the tracking usage dialog. The user's answer comes back through
     * onUserDataTrackingResult, which re-enters presentTabBarScreen.
     */
    private void checkIfUserInEUCountry() {
        showTrackingUsageAgreement();
    }

    private void showTrackingUsageAgreement() {
        UI.showTrackingUsageAgreementDialog();
    }

    /**
     * Final routing step. The tracking agreement is shown only when the user is not a member, has
     * no stored tracking choice and offline mode is off; once a choice is stored this gate passes.
     * Then, in order: no current companies shows the first-team screen, an admin, owner or manager
     * who has not answered the kiosk question gets it, and any user with a role reaches the tab
     * bar.
     */
    private void presentTabBarScreen() {
        crashService.logActivity("Initial:PresentTabBarScreen");
        User currentUser = userService.getCurrentUser();
        List<Company> currentCompanyArray = companyService.getCurrentCompanyArray();

        if (currentUser.isMember() || currentUser.getDisableTrackingUsage() != null || parseCache.getOfflineModeEnabled(this.context)) {
            if (currentUser.isMember()) {
                analyticsService.reset();
            }

            // The null check must come first because the Boolean is unboxed; user data is saved
            // for analytics only when the stored value is true.
            if (currentUser.getDisableTrackingUsage() != null && currentUser.getDisableTrackingUsage()) {
                analyticsService.saveUserDataForIntercom();
                if (currentCompanyArray != null) {
                    analyticsService.updateUserData(currentCompanyArray, this.context);
                }
            }

            if (currentCompanyArray == null) {
                crashService.logActivity("Initial:FirstTeamNullCompany");
                UI.showFirstTeamScreen();
            } else if (!userDefaults.hasValueForKioskDisabled(this.context) && (currentUser.isAdminOrOwner() || currentUser.isManager())) {
                crashService.logActivity("Initial:KioskQuestion");
                UI.showKioskQuestion();
            } else if (currentUser.isAdminOrOwner() || currentUser.isMember() || currentUser.isManager()) {
                if (currentUser.isMember()) {
                    userDefaults.setKioskDisabled(true, this.context);
                }

                crashService.logActivity("Initial:MainScreen");
                // The flag passed to showTabBarScreen is true only when an invite token is present
                // and its email differs from the signed-in user's email.
                if (inviteToken != null && !inviteToken.isEmpty() && !inviteEmail.equals(userService.getCurrentUser().getEmail())) {
                    UI.showTabBarScreen(true);
                } else {
                    UI.showTabBarScreen(false);
                }
            } else {
                crashService.logActivity("Initial:FirstTeam");
                UI.showFirstTeamScreen();
            }
        } else {
            checkIfUserInEUCountry();
        }
    }

    /**
     * With internet, any pending recheck is cancelled and newUser "0" runs the token request.
     * Otherwise push is bound, and the cache is refreshed at most once a day unless offline mode
     * is on, before the tab bar is shown. Without internet, the alert is shown and loadData is
     * scheduled again in 30 seconds.
     */
    private void startConnected() {
        crashService.logActivity("Initial:StartConnected");
        if (connectionService.hasInternetConnection(context)) {
            UI.hideNoInternetConnectionAlert();
            stopRecheckConnection();
            if (newUser.equals("0"))
                makeExistingUserTokenRequest();
            else {
                pushNotificationService.setUserId(userService.getCurrentUser().getObjectId());
                boolean needToCache = !parseCache.dataCachedToday(this.context) && !parseCache.getOfflineModeEnabled(this.context);
                if (needToCache) {
                    loadCache();
                } else {
                    presentTabBarScreen();
                }
            }
        } else {
            crashService.logActivity("Initial:NoConnection");
            UI.showNoInternetConnectionAlert();
            recheckConnectionAfterDelay();
        }
    }

    /**
     * The offline start needs current companies from loadCompanyAndRoles; without any it falls
     * back to the login screen.
     */
    private void startOffline() {
        crashService.logActivity("Initial:StartOffline");
        if (companyService.getCurrentCompanyArray() == null || companyService.getCurrentCompanyArray().size() == 0) {
            UI.showLoginScreen();
        } else {
            presentTabBarScreen();
        }
    }

    /**
     * Handles the answer to the kiosk question. It stores the kiosk setting, turns the passcode
     * off in every case and reroutes; the stored value makes presentTabBarScreen skip the question
     * from then on.
     */
    public void disableKioskMode(boolean kioskDisabled) {
        userDefaults.setKioskDisabled(kioskDisabled, this.context);
        userDefaults.setPasscodeDisabled(true, this.context);
        presentTabBarScreen();
    }

    /**
     * Entry point, also rerun by the recheck handler. Without a user: no invite token shows
     * onboarding, newUser "1" shows sign-up with the invite details, and anything else runs the
     * token request. With a user, companies are loaded; a non-null error goes to startConnected,
     * which alerts and retries when there is no connection, and success goes on to loadPowerUp.
     */
    public void loadData() {
        crashService.logActivity("Initial:LoadData");
        if (userService.getCurrentUser() == null) {
            if (inviteToken.isEmpty()) {
                crashService.logActivity("Initial:Login");
                UI.showOnboarding();
            } else {
                if (newUser != null && newUser.equals("1")) {
                    crashService.logActivity("Initial:SignUp");
                    UI.showSignUpScreen(inviteToken, inviteFirstName, inviteLastName, inviteEmail, mobilePhone);
                } else {
                    makeExistingUserTokenRequest();
                }
            }
        } else {
            boolean isOffline = !connectionService.hasInternetConnection(context);
            loadCompanyAndRoles(companyResult -> {
                if (companyResult != null) {
                    startConnected();
                } else {
                    loadPowerUp();
                }
            }, isOffline);
        }
    }

    /**
     * Saves the user's choice on the server and reroutes once the save returns, whatever its
     * error. Sharing pushes user data to analytics; declining resets analytics.
     */
    public void onUserDataTrackingResult(boolean wantToShareData) {
        List<Company> currentCompanyArray = companyService.getCurrentCompanyArray();
        if (wantToShareData) {
            userService.updateUserDataTrackingField(wantToShareData, e -> {
                analyticsService.saveUserDataForIntercom();
                if (currentCompanyArray != null) {
                    analyticsService.updateUserData(currentCompanyArray, context);
                }
                presentTabBarScreen();
            });
        } else {
            userService.updateUserDataTrackingField(wantToShareData, e -> {
                analyticsService.reset();
                presentTabBarScreen();
            });
        }
    }

    /**
     * Clears earlier messages first so only one retry is pending; 30000 ms is 30 seconds.
     */
    public void recheckConnectionAfterDelay() {
        stopRecheckConnection();
        recheckConnectionHandler.sendEmptyMessageDelayed(0, 30000);
    }

    /**
     * Stores the invite details read by loadData, startConnected and presentTabBarScreen, so call
     * it before loadData. The token, email and newUser values should be non-null, because isEmpty
     * and equals are called on them.
     */
    public void setInvitedUserInfo(String inviteTokenNew, String inviteFirstNameNew, String inviteLastNameNew, String inviteEmailNew, String inviteMobileNew, String newUserNew) {
        inviteToken = inviteTokenNew;
        inviteFirstName = inviteFirstNameNew;
        inviteLastName = inviteLastNameNew;
        inviteEmail = inviteEmailNew;
        mobilePhone = inviteMobileNew;
        newUser = newUserNew;
    }

    public Context getContext() {
        return context;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public void setUI(InitialUI UI) {
        this.UI = UI;
    }

    /**
     * Passing null removes every pending message and callback on this handler, which cancels any
     * scheduled loadData.
     */
    public void stopRecheckConnection() {
        recheckConnectionHandler.removeCallbacksAndMessages(null);
    }
}
