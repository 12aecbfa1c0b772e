/*
 * Presents a paged log of time entries, switching between everyone in the current companies and
 * the single person set through readArguments. loadData reads power-ups from the cache, settles
 * the filter and tab state, then loads unsaved local entries and the upload log in parallel under
 * a DispatchGroup before showing anything. Pages come from the server callbacks, which merge local
 * entries into page 0 and append later pages. Each rebuild turns the entry list into row
 * presenters with date section headers. onCreate registers for event-bus power-up and socket
 * events, and onDestroy unregisters them; socket-saved entries are inserted at the top.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.MixpanelEvent;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.SocketTimeEntryEvent;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.TimeEntryLogFilter;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.helpers.DateTimeHelper;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;
import io.jibble.core.jibbleframework.interfaces.TeamActionLogUI;
import io.jibble.core.jibbleframework.service.CachedParseQuery;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.NotificationService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PowerUpService;
import io.jibble.core.jibbleframework.service.TimeEntryService;
import io.jibble.core.jibbleframework.service.UploadLogService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class TeamActionLogPresenter {
    /**
     * Static, so calculatePageSize on any instance changes the page size for every presenter; it
     * starts at 20 until that method runs.
     */
    private static int pageSize = 20;
    public TeamActionLogUI UI;
    /**
     * Read in the loadData completion block: when non-null the load ends with a connection error
     * instead of presenting the filter selection.
     */
    private ParseException error;
    /**
     * Set when a page returns fewer entries than pageSize; while false, each rebuild ends with a
     * loading row that requests the next page.
     */
    private boolean onLastPage;
    /**
     * Zero-based index of the next page to request; it is incremented only by a successful page
     * callback and reset to 0 by resetPaging.
     */
    private Integer pageIndex = 0;
    private TimeEntryLogFilter filter;
    private Person person;
    private ParseQuery meTimeEntriesQuery;
    private CachedParseQuery<TimeEntry> everyoneTimeEntriesQuery;
    private boolean isPowerUpCollaborationEnabled = false;
    /**
     * Rows shown in the log; mutations happen inside synchronized(this) because query and socket
     * callbacks also write to it.
     */
    private ArrayList<TimeEntry> timeEntryArray = new ArrayList<>();
    /**
     * Unsaved local entries for the current companies, merged into the server results only when
     * page 0 arrives.
     */
    private ArrayList<TimeEntry> localTimeEntryArray = new ArrayList<>();
    private PowerUpArray powerUpArray = new PowerUpArray();
    /**
     * Remembered by openTimeEntry so presentData can scroll back to it; resetPaging clears it.
     */
    private TimeEntry selectedTimeEntry = null;
    private boolean policiesPowerupRestrictActionLogViewing = false;
    /**
     * Replaced wholesale each time the upload log loads; until then it is empty and no row gets an
     * upload entry.
     */
    private ArrayList<UploadLogEntry> uploadLogEntryArray = new ArrayList<>();
    private Context context;
    /**
     * Passed through to every query and row presenter; the presenter itself never changes it after
     * construction.
     */
    private boolean socketStatus;

    public UserDefaults userDefaults = new UserDefaults();
    public CompanyService companyService = new CompanyService();
    public UserService userService = new UserService();
    public CrashAnalyticsService crashAnalyticsService = new CrashAnalyticsService();
    public TimeEntryService timeEntryService = new TimeEntryService();
    public ParseCache parseCache = new ParseCache();
    public NotificationService notificationService = new NotificationService();
    public UploadLogService uploadLogService = new UploadLogService();
    public EventBusService eventBusService = new EventBusService();
    public ConnectionService connectionService = new ConnectionService();
    public PowerUpService powerUpService = new PowerUpService();

    public TeamActionLogPresenter(Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public Context getContext() {
        return context;
    }

    public PowerUpArray getPowerUpArray() {
        return powerUpArray;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    /**
     * Counterpart of onCreate; without it the event bus keeps delivering power-up and socket
     * events to this presenter.
     */
    public void onDestroy() {
        eventBusService.unRegisterEvents(this);
    }

    public void readArguments(Person person) {
        this.person = person;
    }

    public void setUI(TeamActionLogUI teamActionLogUI) {
        this.UI = teamActionLogUI;
    }

    /**
     * Running queries are cancelled first so a late page from the old filter cannot land in the
     * freshly cleared list; the filter is saved, and then the load restarts at page 0.
     */
    public void applyFilter(TimeEntryLogFilter filter) {
        cancelEveryoneTimeEntriesQuery();
        cancelMeTimeEntriesQuery();
        crashAnalyticsService.logActivity("TeamActionLog:ApplyFilter");
        this.filter = filter;
        userDefaults.setTimeEntryFilter(filter, context);
        this.UI.showFirstTimeEntry();
        this.resetPaging();
        this.loadNextPage();
    }

    /**
     * Sizes a page to roughly fill the screen at 140 pixels per row, with at least 5 rows. For
     * example, a height of 1920 gives 1920 / 140 = 13 rows, 560 gives 4, which is raised to 5, and
     * 0 falls back to 10.
     */
    public void calculatePageSize(int screenHeight) {
        if (screenHeight != 0) {
            int itemHeightSize = 140;
            int extraItems = screenHeight / itemHeightSize;
            int minimumItem = 5;

            if (extraItems <= minimumItem) {
                extraItems = minimumItem;
            }

            pageSize = extraItems;
        } else {
            pageSize = 10;
        }
    }

    /**
     * Full reload: the order matters because presentFilterBar and presentEveryoneTab decide the
     * filter that the unsaved-entry load and the later page queries branch on. The lists are
     * cleared and a loading row is shown before the two parallel loads start.
     */
    public void loadData() {
        findPowerUps();
        presentFilterBar();
        presentEveryoneTab();
        clearArrays();
        crashAnalyticsService.logActivity("TeamActionLog:Load");
        this.UI.showPresenterContainer(getLoadingPresenterContainer());
        loadCompanyName();
        presentOfflineStatus();
        // Two enters are made, one by the unsaved-entry load and one by the upload-log load;
        // notify runs once both callbacks have called leave.
        DispatchGroup dispatchGroup = new DispatchGroup();
        loadNotSavedTimeEntriesWithFilter(dispatchGroup);
        loadUploadLogWithDispatchGroup(dispatchGroup);
        dispatchGroup.notify(() -> {
            if (error != null) {
                UI.showConnectionError(error);

            } else {
                // Re-run after the loads so the Everyone tab state and filter are applied again
                // before the selected filter is highlighted.
                presentEveryoneTab();
                presentSelectedFilter();
            }
        });
    }

    public void onCreate() {
        // The check keeps repeated onCreate calls from registering twice, so each event is handled
        // once.
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this);
        }

        MixpanelEvent event = new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Log");
        eventBusService.postNewEvent(event);
    }

    /**
     * Delivered on the main thread; any other event type posted as a bare EventBusEventType is
     * ignored, while POWERUPS_CHANGED triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerUpsChanged(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.POWERUPS_CHANGED) {
            loadData();
        }
    }

    /**
     * Only TIME_ENTRY_SAVED socket events are handled; they carry the entry and its object id used
     * for the duplicate check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketTimeEntryAdded(SocketTimeEntryEvent socketTimeEntryEvent) {
        if (socketTimeEntryEvent.getEventBusEventType() == EventBusEventType.TIME_ENTRY_SAVED) {
            socketTimeEntryAdded(socketTimeEntryEvent.getTimeEntry(), socketTimeEntryEvent.getObjectId());
        }
    }

    /**
     * Stores the selection so the list can return to it, and hands the detail screen a new list
     * holding the cached power-ups.
     */
    public void openTimeEntry(TimeEntry timeEntry, UploadLogEntry uploadLogEntry) {
        selectedTimeEntry = timeEntry;
        ArrayList powerUpArrayList = new ArrayList<>(powerUpArray.getPowerUps());
        UI.showTimeEntryDetail(timeEntry, uploadLogEntry, powerUpArrayList);
    }

    /**
     * Rebuilds the rows and scrolls to the selected entry, or to the top when nothing is selected
     * or the selection is no longer in the list.
     */
    public void presentData() {
        this.UI.showPresenterContainer(getPresenterContainer());
        int index = 0;

        if (timeEntryArray != null) {
            int val = timeEntryArray.indexOf(selectedTimeEntry);
            if (val != -1) {
                index = val;
            }
        }

        UI.showTimEntryAtIndex(index);
    }

    /**
     * Requests the next page for the current filter and redraws the rows once that page's callback
     * leaves the group.
     */
    public void loadNextPage() {
        this.crashAnalyticsService.logActivity("TeamActionLog:LoadNextPage");
        DispatchGroup dispatchGroup = new DispatchGroup();
        this.loadNextPage(dispatchGroup);
        dispatchGroup.notify(() -> {
            this.UI.showPresenterContainer(getPresenterContainer());
        });
    }

    /**
     * Skips the entry when an entry with the same object id is already listed; otherwise it goes
     * to index 0, so the newest entry appears first.
     */
    private void addSocketTimeEntryIfNotExist(TimeEntry timeEntry, String objectId) {
        if (!timeEntryService.timeEntryArrayHasObjectId(objectId, timeEntryArray)) {
            synchronized (this) {
                timeEntryArray.add(0, timeEntry);
            }
        }
    }

    private boolean isMultiTeamMode() {
        return this.userDefaults.getMultiTeamEnabled(context);
    }

    /**
     * Any filter other than EVERYONE, including a null one, loads the signed-in person's entries.
     */
    private void loadNextPage(DispatchGroup dispatchGroup) {
        if (filter == TimeEntryLogFilter.EVERYONE) {
            this.loadNextPageEveryone(dispatchGroup);
        } else {
            this.loadNextPageMe(dispatchGroup);
        }

    }

    /**
     * Queries one page across all current companies at pageIndex. The returned query is kept so
     * applyFilter can cancel it while it runs.
     */
    private void loadNextPageEveryone(DispatchGroup dispatchGroup) {
        List<Company> companyArray = this.companyService.getCurrentCompanyArray();
        dispatchGroup.enter();

        this.everyoneTimeEntriesQuery = this.timeEntryService.findTimeEntryListForCompanyArray(companyArray, this.pageIndex,
                TeamActionLogPresenter.pageSize, (FindCallback<TimeEntry>)
                        (parseTimeEntries, e) -> {
                            if (e != null) {
                                this.UI.showConnectionError(e);
                            } else {
                                // Page 0 replaces the list with server entries merged with the
                                // unsaved local ones, dropping duplicates, and, when the
                                // collaboration power-up is on, members with time tracking
                                // disabled.
                                if (this.pageIndex == 0) {
                                    synchronized (this) {
                                        this.timeEntryArray = timeEntryService
                                                .addTimeEntriesAvoidDuplicated(parseTimeEntries, this.localTimeEntryArray);

                                        if (this.isPowerUpCollaborationEnabled) {
                                            this.timeEntryArray = filterTimeEntriesForExcludedMembers(timeEntryArray);
                                        }
                                    }
                                } else {
                                    // Later pages are appended as returned, so section headers
                                    // continue from the last row of the previous page.
                                    synchronized (this) {
                                        if (parseTimeEntries != null) {
                                            this.timeEntryArray.addAll(parseTimeEntries);
                                        }
                                    }
                                }

                                if (this.timeEntryArray.isEmpty()) {
                                    this.UI.showNoTimeEntriesEmptyState();
                                } else {
                                    this.UI.hideNoTimeEntriesEmptyState();
                                }

                                this.pageIndex++;
                                // A short page ends paging: with pageSize 20, a page of 13 entries
                                // sets onLastPage and the loading row disappears; a null result
                                // also counts as the last page.
                                this.onLastPage = parseTimeEntries == null || parseTimeEntries.size() < TeamActionLogPresenter.pageSize;
                                dispatchGroup.leave();
                            }
                        }, parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    /**
     * Same flow as the everyone query, but it pages through the entries of the person given to
     * readArguments.
     */
    private void loadNextPageMe(DispatchGroup dispatchGroup) {
        dispatchGroup.enter();
        meTimeEntriesQuery = timeEntryService.timeEntryListForMe(person, pageIndex, pageSize,
                (FindCallback<TimeEntry>)
                        (parseTimeEntries, e) -> {
                            if (e != null) {
                                UI.showConnectionError(e);
                            } else {
                                if (pageIndex == 0) {
                                    synchronized (this) {
                                        timeEntryArray = timeEntryService.addTimeEntriesAvoidDuplicated(parseTimeEntries, localTimeEntryArray);

                                        if (isPowerUpCollaborationEnabled) {
                                            timeEntryArray = filterTimeEntriesForExcludedMembers(timeEntryArray);
                                        }
                                    }
                                } else {
                                    synchronized (this) {
                                        if (parseTimeEntries != null) {
                                            timeEntryArray.addAll(parseTimeEntries);
                                        }
                                    }
                                }

                                if (timeEntryArray.isEmpty()) {
                                    UI.showNoTimeEntriesEmptyState();
                                } else {
                                    UI.hideNoTimeEntriesEmptyState();
                                }

                                pageIndex++;
                                onLastPage = parseTimeEntries == null || parseTimeEntries.size() < TeamActionLogPresenter.pageSize;
                                dispatchGroup.leave();
                            }
                        }, parseCache.getOfflineModeEnabled(context), socketStatus, context);
    }

    private void cancelMeTimeEntriesQuery() {
        // Only a query that is still running is cancelled, and only then is paging reset; a
        // finished or absent query leaves the list untouched.
        if (meTimeEntriesQuery != null && meTimeEntriesQuery.isRunning()) {
            meTimeEntriesQuery.cancel();
            this.resetPaging();
        }
    }

    private void cancelEveryoneTimeEntriesQuery() {
        if (everyoneTimeEntriesQuery != null && everyoneTimeEntriesQuery.isRunning()) {
            everyoneTimeEntriesQuery.cancel();
            this.resetPaging();
        }
    }

    /**
     * Empties both the server and the local entry lists so a reload does not merge stale unsaved
     * entries into page 0.
     */
    private void clearArrays() {
        if (!timeEntryArray.isEmpty()) {
            timeEntryArray.clear();
        }

        if (!localTimeEntryArray.isEmpty()) {
            localTimeEntryArray.clear();
        }
    }

    /**
     * Returns a new list holding entries whose person exists and does not have time tracking
     * disabled; null entries and entries without a person are dropped.
     */
    private ArrayList<TimeEntry> filterTimeEntriesForExcludedMembers(ArrayList<TimeEntry> parseTimeEntries) {
        ArrayList<TimeEntry> filteredEntries = new ArrayList<>();

        for (TimeEntry timeEntry : parseTimeEntries) {
            if (timeEntry != null && timeEntry.getPerson() != null) {

                if (!timeEntry.getPerson().getTimeTrackingDisabled()) {
                    synchronized (this) {
                        filteredEntries.add(timeEntry);
                    }
                }
            }

        }

        return filteredEntries;
    }

    /**
     * Reads power-ups for the current companies from the cache. The collaboration flag is reset to
     * false first, but the restrict-viewing flag keeps its previous value when the cache returns
     * nothing.
     */
    private void findPowerUps() {
        powerUpArray = powerUpService.getPowerUpArrayFromCache(companyService.getCurrentCompanyArray(), context);
        isPowerUpCollaborationEnabled = false;

        if (powerUpArray == null) {
            return;
        }

        if (powerUpArray.getPowerUps() == null) {
            return;
        }

        isPowerUpCollaborationEnabled = powerUpArray.isPowerUpCollaborationEnabled();
        policiesPowerupRestrictActionLogViewing = powerUpArray.isPoliciesPowerupRestrictActionLogViewing();
    }

    private PresenterContainer getLoadingPresenterContainer() {
        ArrayList loadingPresenterArray = new ArrayList<>();
        // The loading row pulls the first page itself when it is shown.
        LoadingPresenter loadingPresenter = new LoadingPresenter(this::loadNextPage);
        loadingPresenterArray.add(loadingPresenter);
        return new PresenterContainer(loadingPresenterArray);
    }

    /**
     * Builds the rows: a section header before the first entry and before each entry whose
     * relative date differs from the previous one, then a row per entry, then a loading row unless
     * on the last page.
     */
    private PresenterContainer getPresenterContainer() {
        ArrayList presenterArray = new ArrayList<>();

        if (!this.timeEntryArray.isEmpty()) {
            Date previousDate = null;

            for (TimeEntry timeEntry : this.timeEntryArray) {

                // Under the ME filter an entry belonging to another person makes the build rerun
                // applyFilter, which clears and reloads the list, and it stops adding rows.
                if (filter == TimeEntryLogFilter.ME) {
                    if (!timeEntry.getPerson().getObjectId().equals(person.getObjectId())) {
                        this.applyFilter(filter);
                        break;
                    }
                }

                UploadLogEntry uploadLogEntry = getLogEntryForTimeEntry(timeEntry);

                // Headers use the long relative date text, but the comparison uses the short form.
                // Three entries dated today, today and yesterday produce two headers: one before
                // the first entry and one before the third.
                if (previousDate == null) {
                    String str = DateTimeHelper.longDateRelativeString(timeEntry.getDate());
                    presenterArray.add(new ActionLogSectionPresenter(str));
                } else if (!DateTimeHelper.dateRelativeString(previousDate)
                        .equals(DateTimeHelper.dateRelativeString(timeEntry.getDate()))) {
                    presenterArray.add(new ActionLogSectionPresenter(DateTimeHelper.longDateRelativeString(timeEntry.getDate())));
                }

                presenterArray.add(new TeamActionPresenter(timeEntry, this, uploadLogEntry, context, socketStatus));
                previousDate = timeEntry.getDate();
            }
        }

        // This loading row is what pulls further pages as the user scrolls to the end of the list.
        if (!this.onLastPage) {
            LoadingPresenter loadingPresenter = new LoadingPresenter(this::loadNextPage);
            presenterArray.add(loadingPresenter);
        }

        return new PresenterContainer(presenterArray);
    }

    /**
     * Matches on timestamp using ==. This returns the first upload log entry that matches, or null
     * if none does. Until the upload log has loaded, uploadLogEntryArray is empty.
     */
    private UploadLogEntry getLogEntryForTimeEntry(TimeEntry timeEntry) {
        for (UploadLogEntry uploadLogEntry : uploadLogEntryArray) {
            if (uploadLogEntry.getTimestamp() == timeEntry.getTimestamp()) {
                return uploadLogEntry;
            }
        }

        return null;
    }

    /**
     * A name is shown only outside multi-team mode and only when exactly one current company
     * exists.
     */
    private void loadCompanyName() {
        if (isMultiTeamMode()) {
            return;
        }

        List<Company> companies = companyService.getCurrentCompanyArray();

        if (companies != null && companies.size() == 1) {
            Company company = companies.get(0);
            String companyName = company.getName();

            // Only the first letter is upper-cased, so "team log" becomes "Team log"; a
            // one-character name is shown unchanged.
            if (companyName.length() > 1) {
                companyName = companyName.substring(0, 1).toUpperCase() + companyName.substring(1);
            }

            UI.showCompanyName(companyName);

        }
    }

    /**
     * Everyone is disabled for members under the restrict-viewing policy and whenever offline mode
     * is on; the filter is forced to ME only when kiosk mode is disabled.
     */
    private void presentEveryoneTab() {
        if ((policiesPowerupRestrictActionLogViewing && userService.getCurrentUser().isMember())
                || parseCache.getOfflineModeEnabled(context)) {
            this.UI.disableEveryone();

            if (userDefaults.getKioskDisabled(context)) {
                filter = TimeEntryLogFilter.ME;
            }

        } else {
            this.UI.enableEveryone();
        }
    }

    /**
     * Picks the unsaved-entry source by the filter that presentFilterBar and presentEveryoneTab
     * just settled.
     */
    private void loadNotSavedTimeEntriesWithFilter(DispatchGroup dispatchGroup) {
        if (filter == TimeEntryLogFilter.EVERYONE) {
            loadNotSavedTimeEntriesForEveryone(dispatchGroup);
        } else {
            loadNotSavedTimeEntriesForPerson(dispatchGroup);
        }
    }

    /**
     * The company list is read before the call, so the callback filters against the companies
     * current at request time.
     */
    private void loadNotSavedTimeEntriesForEveryone(DispatchGroup dispatchGroup) {
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        dispatchGroup.enter();

        timeEntryService.notSavedTimeEntryList((FindCallback<TimeEntry>) (parseTimeEntries, e) -> {
            synchronized (this) {
                if (parseTimeEntries != null) {
                    // Company is the outer loop, so kept entries are grouped in company-list
                    // order. Entries without a person are skipped, and an error from the call is
                    // ignored: the group is always left.
                    for (Company company : companyArray) {
                        for (TimeEntry timeEntry : parseTimeEntries) {
                            if (timeEntry.getPerson() != null
                                    && (timeEntry.getPerson().getCompany().getObjectId().equals(company.getObjectId()))) {
                                localTimeEntryArray.add(timeEntry);
                            }
                        }
                    }
                }
            }

            dispatchGroup.leave();
        });
    }

    /**
     * Same company filter as the everyone variant, applied to the unsaved entries of the person
     * set through readArguments.
     */
    private void loadNotSavedTimeEntriesForPerson(DispatchGroup dispatchGroup) {
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        dispatchGroup.enter();

        timeEntryService.notSavedTimeEntryListForPerson(person, (FindCallback<TimeEntry>) (parseTimeEntries, e) -> {
            synchronized (this) {
                if (parseTimeEntries != null) {
                    for (Company company : companyArray) {
                        for (TimeEntry timeEntry : parseTimeEntries) {
                            if (timeEntry.getPerson() != null
                                    && timeEntry.getPerson().getCompany().getObjectId().equals(company.getObjectId())) {
                                localTimeEntryArray.add(timeEntry);
                            }
                        }
                    }
                }
            }

            dispatchGroup.leave();
        });
    }

    /**
     * An error is shown but does not block the load: the list falls back to empty and the group is
     * still left, so notify can fire.
     */
    private void loadUploadLogWithDispatchGroup(DispatchGroup dispatchGroup) {
        dispatchGroup.enter();
        uploadLogService.logEntryList((FindCallback<UploadLogEntry>) (parseUploadLogEntries, e) -> {
            if (e != null) {
                UI.showConnectionError(e);
            }

            uploadLogEntryArray = parseUploadLogEntries != null ? new ArrayList<>(parseUploadLogEntries) : new ArrayList<>();
            dispatchGroup.leave();
        });
    }

    private void presentOfflineStatus() {
        if (parseCache.getOfflineModeEnabled(context)) {
            UI.showOfflineButton();
        }
    }

    private void presentFilterBar() {
        User user = userService.getCurrentUser();

        // The && binds first: the bar shows for users who are neither admin/owner nor manager, or
        // for anyone when kiosk mode is disabled. Those users get their saved filter, and everyone
        // else is fixed to EVERYONE.
        if (!user.isAdminOrOwner() && !user.isManager() || userDefaults.getKioskDisabled(context)) {
            this.UI.showFilterBar();
            filter = userDefaults.getTimeEntryFilter(context);
        } else {
            UI.hideFilterBar();
            filter = TimeEntryLogFilter.EVERYONE;
        }

        //When offline we need to present only the Person logged in
        if (parseCache.getOfflineModeEnabled(context)) {
            // The forced ME choice is also saved, so applyFilter and later loads read it back from
            // the user defaults.
            if (userDefaults.getKioskDisabled(context)) {
                filter = TimeEntryLogFilter.ME;
                userDefaults.setTimeEntryFilter(filter, context);
            }
        }
    }

    /**
     * Any filter other than EVERYONE highlights the Me option.
     */
    private void presentSelectedFilter() {
        if (this.filter == TimeEntryLogFilter.EVERYONE) {
            this.UI.selectEveryoneFilter();
        } else {
            this.UI.selectMeFilter();
        }
    }

    /**
     * Clears the paging state and the list, then redraws. With onLastPage now false, the redraw
     * shows only a loading row.
     */
    private void resetPaging() {
        this.pageIndex = 0;
        this.selectedTimeEntry = null;
        this.onLastPage = false;

        synchronized (this) {
            this.timeEntryArray.clear();
        }

        this.UI.showPresenterContainer(this.getPresenterContainer());
    }

    /**
     * Socket entries are ignored until the first page has filled the list; after that they are
     * inserted if new, and the rows are rebuilt.
     */
    private void socketTimeEntryAdded(TimeEntry timeEntry, String objectId) {
        if (timeEntry == null) {
            return;
        }

        if (!timeEntryArray.isEmpty()) {
            addSocketTimeEntryIfNotExist(timeEntry, objectId);
            this.presentData();
        }
    }

    public void subscribeNotifications() {
        // Each image-upload broadcast only refreshes the adapter, so rows redraw with the new
        // image; the list is not reloaded.
        notificationService.subscribe("TimeEntryImageUploadedNotification", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeEntryImageUploaded();
            }
        }, context);
    }

    private void timeEntryImageUploaded() {
        UI.notifyAdapter();
    }

    /**
     * Removes every subscription made through the notification service for this context, not only
     * the one added here.
     */
    public void unsubscribeNotifications() {
        notificationService.unsubscribeAll(context);
    }

}
