/*
 * Loads the people of the current companies and their clock-in/out time entries, then turns them
 * into PersonPresenter rows shown through a PeopleListUI. The public loadData reads power-up
 * flags, shows the company name and offline button, then starts the person query and the not-saved
 * time-entry query under one DispatchGroup; when both finish, it shows either an error or the list
 * and search bar. presentPeopleList rebuilds rows from the stored groups on every call, so filter
 * and search changes re-render without a new query. EventBus handlers and a broadcast receiver
 * re-render on saved entries and reload on power-up or kiosk events. UI must be set through setUI
 * before loadData, since loading calls it at once.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.ScreenTypes;
import io.jibble.core.jibbleframework.domain.SocketTimeEntryEvent;
import io.jibble.core.jibbleframework.domain.TeamMemberStatusChangedEvent;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;
import io.jibble.core.jibbleframework.helpers.PeopleListFilter;
import io.jibble.core.jibbleframework.interfaces.PeopleListUI;
import io.jibble.core.jibbleframework.service.CameraService;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.NotificationService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.TimeEntryService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PeopleListPresenter implements Parcelable {

    private static final String TAG = PeopleListPresenter.class.getSimpleName();
    /**
     * Search-bar threshold for presentSearch: 15 or more loaded people show the bar, 14 hide it.
     */
    private static int MaxSmallListLength = 15;

    /**
     * Company from the latest addTimeEntry call, reused by both camera-permission callbacks.
     */
    private Company tempSelectedCompany;
    /**
     * Set by addTimeEntry on the selfie path and by the time-entry handlers;
     * onTeamSelectedForPerson hands it back to addTimeEntry.
     */
    private TimeEntry lastSelectedTimeEntry;
    /**
     * Person from the latest selfie-path addTimeEntry, needed by cameraPermissionDenied and
     * cameraPermissionEnabled.
     */
    private Person lastSelectedPerson;
    /**
     * Replaced as a whole by each person query; its size, not the filtered count, decides whether
     * the search bar shows.
     */
    private ArrayList<Person> personList = new ArrayList<>();
    /**
     * Not-saved entries from the last query; they lead the combined list in
     * pinnedTimeEntryForPerson before it is reversed.
     */
    private ArrayList<TimeEntry> pinnedTimeEntryList = new ArrayList<>();
    /**
     * Filled only while offline mode is enabled, otherwise reset to empty on every load.
     */
    private ArrayList<TimeEntry> cachedTimeEntryList = new ArrayList<>();
    private ArrayList<TimeEntry> lastTimeEntriesList = new ArrayList<>();
    /**
     * One representative person per user, rebuilt by presentPeopleList before the three status
     * filters reuse it.
     */
    private ArrayList<Person> firstPersonArray;
    /**
     * User objectId to every person of that user, one per company; the team dialog and team
     * selection index into these lists.
     */
    private Map<String, ArrayList<Person>> groupedPersonMap;
    /**
     * Values view of groupedPersonMap; it starts empty, so presenting before any load yields no
     * rows.
     */
    private Collection<ArrayList<Person>> groupedPersonList = new ArrayList<>();
    /**
     * getError reports this before timeEntryException when both are set.
     */
    private ParseException personException;
    private ParseException timeEntryException;
    private PeopleListFilter filter = PeopleListFilter.ALL;
    private String searchTerm = "";
    /**
     * "home_fragment" selects status sorting and the ACTION_LOG target; any non-null value turns
     * off the offline-store query and the manager path.
     */
    private String callingFragmentName;

    private PowerUpArray powerUpArray;
    public PeopleListUI UI;
    public CameraService cameraService;
    private boolean policiesPowerupForceSelfies = false;
    private boolean isPowerUpCollaborationEnabled = false;

    public TimeEntryService timeEntryService = new TimeEntryService();
    public PersonService personService = new PersonService();
    public CompanyService companyService = new CompanyService();
    public UserDefaults  userDefaults = new UserDefaults();
    public CrashAnalyticsService crashAnalyticsService = new CrashAnalyticsService();
    public ParseCache parseCache = new ParseCache();
    public NotificationService notificationService = new NotificationService();
    public UserService userService = new UserService();
    public EventBusService eventBusService = new EventBusService();
    /**
     * Set while a load is running so a second load is dropped, and read by presenterContainer to
     * keep the list visible while empty.
     */
    public AtomicBoolean isLoading = new AtomicBoolean(false);

    private Gson gson = new GsonBuilder().serializeNulls().create();

    private Context context;
    /**
     * Passed unchanged to the service queries and to the UI screens.
     */
    private boolean socketStatus;

    /**
     * Parcelable factory; the parcel constructor restores no fields.
     */
    public static final Creator<PeopleListPresenter> CREATOR = new Creator<PeopleListPresenter>() {
        @Override
        public PeopleListPresenter createFromParcel(Parcel in) {
            return new PeopleListPresenter(in);
        }

        @Override
        public PeopleListPresenter[] newArray(int size) {
            return new PeopleListPresenter[size];
        }
    };


    /**
     * Only stores arguments; services come from field initializers and UI comes later from setUI.
     */
    public PeopleListPresenter(PowerUpArray powerUpArray, Context context, boolean socketStatus, String callingFragmentName) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.powerUpArray = powerUpArray;
        this.callingFragmentName = callingFragmentName;
    }


    // lifecycle and data loading management

    private int fakeObjectIdCounter = 999999;

    /**
     * Sets the shared static screen that TabBarPresenter opens after a time entry is saved, then
     * registers for events once, even if onCreate runs again.
     */
    public void onCreate() {
        if (callingFragmentName != null && callingFragmentName.equals("home_fragment")) {
            TabBarPresenter.directionScreenAfterTimeEntrySaved = ScreenTypes.ACTION_LOG;
        } else {
            TabBarPresenter.directionScreenAfterTimeEntrySaved = ScreenTypes.PEOPLE_LIST;
        }
        if (!this.eventBusService.isRegisteredToObject(this)) {
            this.eventBusService.registerEvents(this);
        }
    }

    public void onDestroy() {
        this.eventBusService.unRegisterEvents(this);
    }

    /**
     * findPowerUps runs first so the collaboration flag is current when the person callbacks
     * filter out excluded members.
     */
    public void loadData() {
        findPowerUps();
        loadCompanyName();
        presentOfflineStatus();
        loadData(true);
    }

    /**
     * A non-zero pageSize turns pagination on in createFilterPagination, showing 10 rows per step.
     */
    public void loadWhoIsInOut() {
        this.pageSize = 10;
        loadData(true);
    }

    /**
     * A call made while a load is running returns without queuing, so an event during a load does
     * not trigger a second one.
     */
    private void loadData(boolean showLoading) {

        Person person = this.personService.getCurrentPerson();

        if (this.isLoading.get())
            return;

        this.isLoading.set(true);

        if (showLoading) {
            this.UI.showPeoplePresenterContainer(getLoadingPresenterContainer());
        }

        DispatchGroup group = new DispatchGroup();

        // Managers get only the people they manage, and only when no calling fragment is set.
        if (person != null && person.isManager() && this.callingFragmentName == null) {
            loadPersonListOfManager(group);
        } else {
            loadPersonList(group);
        }

        // These two cache reads are synchronous and run while the group's queries are still
        // pending.
        this.loadCachedTimeEntryList();
        this.loadCachedPersonLastTimeEntries();
        this.loadNotSavedTimeEntryList(group);


        // Runs once every entered branch has left; isLoading is cleared first so an empty result
        // can show the no-results view.
        group.notify(() -> {

            this.isLoading.set(false);
            // A person error wins over a time-entry error, and any error suppresses presenting the
            // data.
            if (getError() != null) {
                this.UI.showConnectionError(getError());
            } else {
                this.presentData();
            }
        });

    }

    /**
     * Returns pagination to the first page; skipSize is the number of pages the next present will
     * show.
     */
    public void resetSkipSize() {
        this.skipSize = 1;
    }

    private void loadPersonList(DispatchGroup group) {
        boolean queryOfflineStore;
        // Only query the offline store when no calling fragment is set
        if (this.callingFragmentName != null) {
            queryOfflineStore = false;
        } else {
            queryOfflineStore = true;
        }

        // Entered before the async call; each callback path below leaves exactly once, or notify
        // never fires.
        group.enter();
        List<Company> companyList = this.companyService.getCurrentCompanyArray();
        this.personService.findPersonListForCompany(companyList, (objects, e) -> {
            if (objects != null) {
                // Results replace personList, so repeated loads (for example after power-up or
                // kiosk events) do not add the same people again.
                // createGroupedPersonList then groups the whole list.
                if (this.isPowerUpCollaborationEnabled) {
                    // Excluding persons from peoplelist if TimetrackingDisabled.
                    this.personList = filterPersonListForExcludedMembers(objects);
                } else {
                    this.personList = new ArrayList<>(objects);
                }
                createGroupedPersonList(this.personList);
            } else {
                // A null result empties personList but leaves the existing groups unchanged.
                this.personList = new ArrayList<>();
            }
            this.personException = e;
            group.leave();
        }, queryOfflineStore, this.socketStatus, this.context);
    }

    /**
     * Runs two chained lookups, first the Person for the current user, then that person's managed
     * people; only the inner callback leaves the group and stores its error.
     */
    private void loadPersonListOfManager(DispatchGroup group) {

        group.enter();

        User user = this.userService.getCurrentUser();
        List<Company> companyList = this.companyService.getCurrentCompanyArray();

        this.personService.findPerson(user, companyList, (person, e) -> {
            this.personService.findPersonListForManager(person, (objects, e1) -> {

                if (objects != null) {
                    if (this.isPowerUpCollaborationEnabled) {
                        // Excluding persons from peoplelist if TimetrackingDisabled.
                        this.personList = filterPersonListForExcludedMembers(objects);
                    } else {
                        this.personList = new ArrayList<>(objects);
                    }
                    createGroupedPersonList(this.personList);
                } else {
                    this.personList = new ArrayList<>();
                }

                this.personException = e1;
                group.leave();
            }, this.parseCache.getOfflineModeEnabled(this.context), this.socketStatus, this.context);
        }, true, this.socketStatus, this.context);


    }

    /**
     * The group stays open until the service answers with either a list or an error.
     */
    private void loadNotSavedTimeEntryList(DispatchGroup group) {

        group.enter();

        this.timeEntryService.notSavedTimeEntryList((objects, e) -> {

            this.timeEntryException = e;
            // Copying into a new list keeps later changes to the service's collection out of this
            // presenter. A failed query gives an empty list.
            this.pinnedTimeEntryList = objects != null ? new ArrayList<>(objects) : new ArrayList<>();
            group.leave();
        });

    }

    /**
     * Offline mode off gives an empty list; a ParseException keeps the list from the previous
     * load.
     */
    private void loadCachedTimeEntryList() {
        if (!this.parseCache.getOfflineModeEnabled(this.context)) {
            this.cachedTimeEntryList = new ArrayList<>();
            return;
        }
        try {
            this.cachedTimeEntryList = new ArrayList<>(this.timeEntryService.timeEntryListFromCacheForCompanyArray(this.socketStatus, this.context));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as the cached time-entry list: empty when offline mode is off, previous list kept
     * on failure.
     */
    private void loadCachedPersonLastTimeEntries() {
        if (!this.parseCache.getOfflineModeEnabled(this.context)) {
            this.lastTimeEntriesList = new ArrayList<>();
            return;
        }
        try {
            this.lastTimeEntriesList = new ArrayList<>(this.timeEntryService.lastTimeEntriesOfPersonList(this.socketStatus, this.context));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only in single-team mode with exactly one company; the first letter is upper-cased, so
     * "acme" becomes "Acme" and one-letter names stay as they are.
     */
    private void loadCompanyName() {
        if (isMultiTeamMode() == false) {
            List<Company> companyArray = this.companyService.getCurrentCompanyArray();
            if (companyArray != null && !companyArray.isEmpty() && companyArray.size() <= 1) {
                String companyName = companyArray.get(0).getName();
                if (companyName.length() > 1) {
                    companyName = companyName.substring(0, 1).toUpperCase() + companyName.substring(1);
                }
                this.UI.showCompanyName(companyName);
            }
        }
    }

    /**
     * Both flags reset to false first, so a null power-up list clears values left from an earlier
     * load.
     */
    private void findPowerUps() {

        this.policiesPowerupForceSelfies = false;
        this.isPowerUpCollaborationEnabled = false;

        if (this.powerUpArray.getPowerUps() == null) {
            return;
        }

        this.policiesPowerupForceSelfies = this.powerUpArray.isPoliciesPowerupForceSelfies();
        this.isPowerUpCollaborationEnabled = this.powerUpArray.isPowerUpCollaborationEnabled();

    }

    /**
     * Nothing is hidden here when offline mode is off.
     */
    private void presentOfflineStatus() {
        if (this.parseCache.getOfflineModeEnabled(this.context)) {
            this.UI.showOfflineButton();
        }
    }

    /**
     * Renders the rows, then the search bar based on how many people were loaded.
     */
    private void presentData() {
        this.presentPeopleList();
        this.presentSearch();
    }

    /**
     * When either person lacks a pinned entry or action, falls back to case-insensitive full name;
     * otherwise lower action first, newest date first within an action. Example: action 1 at
     * 10:00, action 1 at 9:00, action 2 at 11:00 sort in that order.
     */
    private void sortPeopleByLatestClockInOutStatus(List<Person> people) {
        Collections.sort(people, (o1, o2) -> {
            TimeEntry timeEntry1 = pinnedTimeEntryForPerson(o1);
            TimeEntry timeEntry2 = pinnedTimeEntryForPerson(o2);
            if (timeEntry1 == null || timeEntry2 == null || timeEntry1.getAction() == null || timeEntry2.getAction() == null) {
                return o1.getFullName().compareToIgnoreCase(o2.getFullName());
            }

            int isSmaller = timeEntry1.getDate().compareTo(timeEntry2.getDate());

            // Lower actions come first; within the same action the latest date comes first.
            // Collections.sort may throw IllegalArgumentException when it detects a contract
            // violation, so change this with care.
            int byAction = timeEntry1.getAction().compareTo(timeEntry2.getAction());
            return byAction != 0 ? byAction : -isSmaller;
        });
    }

    /**
     * The receiver ignores null intents and intents without the uploaded-entry extra; a valid
     * entry re-renders without a new query.
     */
    public void subscribeNotifications() {
        this.notificationService.subscribe("TimeEntryUploadedNotification", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if (!intent.hasExtra("timeEntry.entry.uploaded")) {
                    return;
                }
                TimeEntry timeEntry = intent.getParcelableExtra("timeEntry.entry.uploaded");
                timeEntryAdded(timeEntry);
            }
        }, this.context);

    }

    /**
     * Removes every receiver registered through notificationService for this context, not only the
     * one added above.
     */
    public void unsubscribeNotifications() {
        this.notificationService.unsubscribeAll(this.context);
    }

    /**
     * A company setting picks last-name or first-name order; both compare case-insensitively.
     */
    private void sortPeopleByAz(List<Person> people) {
        List<Company> companyArray = this.companyService.getCurrentCompanyArray();
        if (this.personService.checkSortOptionForLastNameForCompanies(companyArray)) {
            Collections.sort(people, (o1, o2) -> o1.getLastName().compareToIgnoreCase(o2.getLastName()));
        } else {
            Collections.sort(people, (o1, o2) -> o1.getFirstName().compareToIgnoreCase(o2.getFirstName()));
        }
    }

    /**
     * Groups persons by their user's objectId, dropping persons without a user. Example: a user
     * with persons in teams A and B maps to [personA, personB] in input order.
     */
    private void createGroupedPersonList(ArrayList<Person> personList) {

        this.groupedPersonMap = new HashMap<>();

        for (Person person : personList) {
            if (person.getUser() != null) {
                ArrayList<Person> tempPersonList = new ArrayList<>();
                String key = person.getUser().getObjectId();
                if (this.groupedPersonMap.containsKey(key)) {
                    ArrayList<Person> groupPerson = this.groupedPersonMap.get(key);
                    // The group is copied and put back, so the new list replaces the stored one.
                    tempPersonList = new ArrayList<>(groupPerson);
                }
                tempPersonList.add(person);
                this.groupedPersonMap.put(key, tempPersonList);
            }
        }

        // HashMap values have no defined order; the later sort decides row order.
        this.groupedPersonList = this.groupedPersonMap.values();

    }

    /**
     * Each group was created with one element, so get(0) never sees an empty list.
     */
    private ArrayList<Person> getFirstPersonFromPersonArrays() {
        ArrayList<Person> people = new ArrayList<>();
        for (ArrayList<Person> personGroup : this.groupedPersonList) {
            Person person = personGroup.get(0);
            people.add(person);
        }
        return people;
    }

    /**
     * A person's update log wins; otherwise the three lists are joined and reversed, so the search
     * gets the end of lastTimeEntriesList first and the start of pinnedTimeEntryList last.
     */
    private TimeEntry pinnedTimeEntryForPerson(Person person) {
        // prefer the most recent entry from the person's update log
        if (!person.getLastTimeEntryUpdateLog().isEmpty()) {
            return person.getLastTimeEntryUpdateLog().peek();
        } else {
            // search in provided time entries list
            ArrayList<TimeEntry> combinedList = new ArrayList<>(this.pinnedTimeEntryList);
            combinedList.addAll(this.cachedTimeEntryList);
            combinedList.addAll(this.lastTimeEntriesList);
            Collections.reverse(combinedList);
            return person.getLastTimeEntrySearchInArray(combinedList);
        }
    }

    /**
     * Home fragment sorts by clock status, every other caller alphabetically.
     */
    private void sortPeopleList(List<Person> people) {
        if (this.callingFragmentName != null && this.callingFragmentName.equals("home_fragment")) {
            sortPeopleByLatestClockInOutStatus(people);
        } else {
            sortPeopleByAz(people);
        }
    }

    /**
     * Sorts the given lists in place. ALL joins in, out and no-action; IN keeps in; OUT joins out
     * and no-action; any other filter returns an empty list.
     */
    private ArrayList<Person> filterPersonList(PeopleListFilter filter, ArrayList<Person> peopleIn, ArrayList<Person> peopleOut, ArrayList<Person> peopleNoAction) {

        ArrayList<Person> output = new ArrayList<>();

        if (filter == PeopleListFilter.ALL) {
            this.sortPeopleList(peopleIn);
            output.addAll(peopleIn);

            this.sortPeopleList(peopleOut);
            output.addAll(peopleOut);

            this.sortPeopleList(peopleNoAction);
            output.addAll(peopleNoAction);

        } else if (filter == PeopleListFilter.IN) {
            this.sortPeopleList(peopleIn);
            output.addAll(peopleIn);
        } else if (filter == PeopleListFilter.OUT) {
            this.sortPeopleList(peopleOut);
            output.addAll(peopleOut);

            this.sortPeopleList(peopleNoAction);
            output.addAll(peopleNoAction);
        }
        return output;
    }

    /**
     * Entry comes from pinnedTimeEntryForPerson, falling back to the person's own last entry. Type
     * null keeps people with no entry; IN keeps action 1 and OUT keeps action 2, so an entry with
     * another or no action fits none of the three lists.
     */
    private ArrayList<Person> filterPersonListByAction(List<Person> people, PeopleListFilter type) {

        ArrayList<Person> output = new ArrayList<>();

        if (this.personList == null)
            return output;

        for (Person person : people) {

            TimeEntry timeEntry = this.pinnedTimeEntryForPerson(person);

            if (timeEntry == null) {
                timeEntry = person.getLastTimeEntry();
            }

            if (type == PeopleListFilter.ALL) {

                if (timeEntry == null) {
                    output.add(person);
                    continue;
                }

            } else if (type == null) {
                if (timeEntry == null) {
                    output.add(person);
                    continue;
                }
            }

            if (timeEntry != null) {
                if (timeEntry.has("action") && timeEntry.getAction() != null) {
                    if (type == PeopleListFilter.IN && timeEntry.getAction() == 1) {
                        output.add(person);
                    } else if (type == PeopleListFilter.OUT && timeEntry.getAction() == 2) {
                        output.add(person);
                    }
                }

            }
        }

        return output;
    }

    /**
     * Empty term returns a copy; otherwise case-insensitive substring on the full name or reversed
     * name, so "ann" matches "Joanna Smith".
     */
    private ArrayList<Person> filterPersonListBySearchTerm(List<Person> people, String searchTerm) {

        if (searchTerm.length() == 0) {
            return new ArrayList<>(people);
        }

        ArrayList<Person> output = new ArrayList<>();

        if (this.personList == null)
            return output;

        searchTerm = searchTerm.toLowerCase();

        for (Person person : people) {
            if (person.getFullName().toLowerCase().contains(searchTerm)
                    || person.getFullNameReversed().toLowerCase().contains(searchTerm)) {
                output.add(person);
            }
        }

        return output;
    }

    /**
     * Re-renders from loaded data without a new query; skipSize is left as it is.
     */
    public void setFilter(PeopleListFilter filter) {
        this.filter = filter;
        this.presentPeopleList();
    }

    /**
     * Re-renders at once on each call; the current page count still applies to the new matches.
     */
    public void setSearchTerm(String term) {
        this.searchTerm = term;
        this.presentPeopleList();
    }

    /**
     * Counts all loaded people, so searching or filtering never hides the bar.
     */
    private void presentSearch() {
        if (this.personList.size() >= this.MaxSmallListLength) {
            this.UI.showSearchBar();
        } else {
            this.UI.hideSearchBar();
        }
    }

    /**
     * pageSize 0 means no pagination; skipSize is how many pages the next render shows;
     * paginationTreshold holds the match count after search.
     */
    private int pageSize = 0;
    private int skipSize = 1;
    private int paginationTreshold = 0;

    public void presentPeopleList() {

        // firstPersonArray is assigned inline and reused by the next two filters.
        ArrayList<Person> peopleIn = this.filterPersonListByAction(firstPersonArray = getFirstPersonFromPersonArrays(), PeopleListFilter.IN);
        int countIn = peopleIn.size();

        ArrayList<Person> peopleOut = this.filterPersonListByAction(firstPersonArray, PeopleListFilter.OUT);
        int countOut = peopleOut.size();

        ArrayList<Person> peopleRemaining = this.filterPersonListByAction(firstPersonArray, null);
        int countNoAction = peopleRemaining.size();

        int countAll = 0 + countIn + countOut + countNoAction;
        // The out badge counts out plus no-action, matching the OUT filter. Example: 3 in, 2 out,
        // 4 no action give badges 9, 3 and 6.
        this.displayCountBadges(countAll, countIn, countOut + countNoAction);

        // Badges reflect status counts before the search term is applied; the rows reflect both.
        ArrayList<Person> persons = this.filterPersonList(this.filter, peopleIn, peopleOut, peopleRemaining);

        persons = createFilterPagination(persons);

        PresenterContainer presenterContainer = presenterContainer(persons);
        this.UI.showPeoplePresenterContainer(presenterContainer);
    }

    /**
     * Searches first, then cuts to skipSize pages. Example with pageSize 10 and 25 matches:
     * renders show 10, 20, then 25 with show-less and skipSize back to 1, so the next render shows
     * 10 again.
     */
    private ArrayList<Person> createFilterPagination(ArrayList<Person> persons) {

        persons = filterPersonListBySearchTerm(persons, this.searchTerm);

        int end = persons.size();
        this.paginationTreshold = end;

        // No pagination or no matches returns the searched list and leaves the load-more controls
        // untouched.
        if (this.pageSize == 0 || end == 0) {
            return persons;
        }

        end = skipSize * pageSize;
        // check to adjust end if there isn't enough values to fill the page size
        if (end > paginationTreshold) {
            end = paginationTreshold;
        }

        // Copies the sublist so the result does not depend on the list it was cut from.
        persons = new ArrayList<>(persons.subList(0, end));
        // 0 is included, but end is not included
        if (paginationTreshold <= pageSize) {
            // hide show more.
            UI.hideLoadMoreText();
        } else {
            // show show more
            UI.showLoadMoreText();
            // check to change the loader text, or additional functionality
            if (end == paginationTreshold) {
                this.skipSize = 1;
                UI.displayShowLessText();
            } else {
                UI.displayShowMoreText();
                this.skipSize++;
            }
        }
        return persons;
    }

    /**
     * Third badge receives whatever count the caller passes as out.
     */
    private void displayCountBadges(int countAll, int countIn, int countOut) {
        this.UI.displayAllCountBadge(countAll);
        this.UI.displayInCountBadge(countIn);
        this.UI.displayOutCountBadge(countOut);
    }

    /**
     * Shows the list and hides no-results so the single loading row is visible.
     */
    private PresenterContainer getLoadingPresenterContainer() {
        this.UI.showRecyclerView();
        this.UI.hideNoResultsFound();
        ArrayList<Object> presenters = new ArrayList<>();
        presenters.add(new LoadingPresenter(null));
        return new PresenterContainer(presenters);
    }

    /**
     * Returns the first person whose company objectId equals the target, or else the first person;
     * the list must not be empty.
     */
    private Person matchPersonAndCompany(ArrayList<Person> persons, Company targetCompany) {
        for (Person person : persons) {
            Company company = person.getCompany();
            if (company.getObjectId().equals(targetCompany.getObjectId())) {
                return person;
            }
        }
        return persons.get(0);
    }

    /**
     * Keeps only persons with time tracking enabled.
     */
    private ArrayList<Person> filterPersonListForExcludedMembers(List<Person> people) {
        ArrayList<Person> output = new ArrayList<>();

        for (Person person : people) {
            if (!person.getTimeTrackingDisabled()) {
                output.add(person);
            }
        }

        return output;
    }

    /**
     * Company names of every person grouped under the user id, in group order, so a dialog index
     * maps to the same position in the group; the id must already be in the map.
     */
    private CharSequence[] createTeamSelectionCharSequence(String objectID) {

        List<Person> personList = this.groupedPersonMap.get(objectID);
        List<CharSequence> teams = new ArrayList<CharSequence>();

        for (Person person : personList) {
            teams.add(person.getCompany().getName());
        }

        return teams.toArray(new CharSequence[teams.size()]);
    }

    /**
     * teamIdx indexes the same group list used to build the dialog names, so the chosen company
     * and person come from one position.
     */
    public void onTeamSelectedForPerson(int teamIdx, Person person) {
        String currentUserObjectId = person.getUser().getObjectId();
        ArrayList<Person> personList = this.groupedPersonMap.get(currentUserObjectId);
        Company company = personList.get(teamIdx).getCompany();
        Person foundPerson = matchPersonAndCompany(personList, company);
        this.addTimeEntry(lastSelectedTimeEntry, foundPerson, company);
    }

    /**
     * Null returns an empty container without touching UI visibility; an empty list while loading
     * keeps the list view showing.
     */
    private PresenterContainer presenterContainer(List<Person> people) {

        ArrayList<Object> presenters = new ArrayList<>();

        if (people == null) {
            return new PresenterContainer();
        }

        for (Person person : people) {

            TimeEntry timeEntry = this.pinnedTimeEntryForPerson(person);

            if (timeEntry == null) {
                timeEntry = person.getLastTimeEntry();
            }
            PersonPresenter personPresenter = new PersonPresenter(person, timeEntry, this);
            presenters.add(personPresenter);
        }

        if (presenters.isEmpty() && !this.isLoading.get()) {
            this.UI.showNoResultsFound();
            this.UI.hideRecyclerView();
        } else {
            this.UI.hideNoResultsFound();
            this.UI.showRecyclerView();
        }

        return new PresenterContainer(presenters);
    }

    /**
     * With selfies disabled, a new entry goes straight to the confirm screen; otherwise the selfie
     * screen opens and person and entry are kept for the camera callbacks. The company is kept in
     * both cases and the power-ups are copied into a new list.
     */
    public void addTimeEntry(TimeEntry timeEntry, Person person, Company company) {

        this.tempSelectedCompany = company;
        this.crashAnalyticsService.logActivity("PeopleList:AddTimeEntry");

        ArrayList powerUpsCopy = new ArrayList<>(this.powerUpArray.getPowerUps());

        if (this.userDefaults.getSelfieDisabled(this.context)) {
            TimeEntry newTimeEntry = this.timeEntryService.newInstance(1, person);
            this.UI.showConfirmTimeEntry(newTimeEntry, person, company, powerUpsCopy, this.socketStatus);
        } else {
            this.UI.showZendeRiaScreen(person, company, powerUpsCopy, this.socketStatus);
            this.lastSelectedPerson = person;
            this.lastSelectedTimeEntry = timeEntry;
        }

    }

    /**
     * Opens the team dialog only when the multi-team value is stored and true and the user has
     * more than one person; otherwise the tap goes straight to the UI.
     */
    public void onPersonTappedForTeamSelection(Person person) {

        CharSequence[] teams = this.createTeamSelectionCharSequence(person.getUser().getObjectId());
        boolean isMultiTeamEnabled = this.userDefaults.hasValueForMultiTeamEnabled(this.context) && this.userDefaults.getMultiTeamEnabled(this.context);

        if (!isMultiTeamEnabled || teams.length <= 1) {
            this.UI.onPersonClicked(person);
            return;
        }

        this.UI.showTeamSelectionDialog(teams, person);
    }

    /**
     * Falls back to the confirm screen with the person and company kept by the last selfie-path
     * addTimeEntry.
     */
    public void cameraPermissionDenied() {
        TimeEntry newTimeEntry = this.timeEntryService.newInstance(1, this.lastSelectedPerson);
        ArrayList powerUpsCopy = new ArrayList<>(powerUpArray.getPowerUps());
        this.UI.showConfirmTimeEntry(newTimeEntry, lastSelectedPerson, this.tempSelectedCompany, powerUpsCopy, this.socketStatus);
    }

    /**
     * Reopens the selfie screen for the same person and company after permission is granted.
     */
    public void cameraPermissionEnabled() {
        ArrayList powerUpsCopy = new ArrayList<>(powerUpArray.getPowerUps());
        this.UI.showZendeRiaScreen(this.lastSelectedPerson, this.tempSelectedCompany, powerUpsCopy, this.socketStatus);
    }

    /**
     * Null is ignored; otherwise the list is re-rendered from loaded data without a new query.
     */
    private void timeEntryAdded(TimeEntry timeEntry) {
        if (timeEntry == null) {
            return;
        }

        this.lastSelectedTimeEntry = timeEntry;
        this.presentData();
    }

    /**
     * The UI receives the entry, no person and its own copy of the power-ups.
     */
    public void onWhoIsInOutPersonClicked(TimeEntry timeEntry) {
        // pass a copy of the power-ups to the UI
        ArrayList powerUpsCopy = new ArrayList<>(this.powerUpArray.getPowerUps());
        this.UI.whoIsInOutPersonClicked(timeEntry, null, powerUpsCopy);
    }

    /**
     * Shared by both EventBus entry handlers; same behavior as timeEntryAdded.
     */
    private void socketTimeEntryAdded(TimeEntry timeEntry) {
        if (timeEntry == null) {
            return;
        }

        this.lastSelectedTimeEntry = timeEntry;
        this.presentData();
    }

    /**
     * Unlike onPersonTappedForTeamSelection, this does not check whether a value was stored.
     */
    private boolean isMultiTeamMode() {
        return this.userDefaults.getMultiTeamEnabled(this.context);
    }

    /**
     * Person errors take precedence; null means both queries succeeded.
     */
    private ParseException getError() {
        if (this.personException != null) {
            return this.personException;
        }
        if (this.timeEntryException != null) {
            return this.timeEntryException;
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public PowerUpArray getPowerUpArray() {
        return powerUpArray;
    }

    public boolean isPoliciesPowerupForceSelfies() {
        return policiesPowerupForceSelfies;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    /**
     * ThreadMode.MAIN delivers on the Android main thread, so the UI calls that follow run there;
     * only saved-entry events re-render.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketTimeEntryAdded(SocketTimeEntryEvent event) {
        if (event.getEventBusEventType() == EventBusEventType.TIME_ENTRY_SAVED) {
            socketTimeEntryAdded(event.getTimeEntry());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerUpsChanged(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.POWERUPS_CHANGED) {
            this.loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMemberAddedViaKioskOnboarding(EventBusEventType eventBusEventType) {
        if (eventBusEventType == EventBusEventType.NEW_MEMBER_ADDED_VIA_KIOSK) {
            this.loadData();
        }
    }

    /**
     * Uses the event's last time entry the same way a saved entry from the socket is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeamMemberStatusChanged(TeamMemberStatusChangedEvent event) {
        if (event.getEventBusEventType().equals(EventBusEventType.TEAM_MEMBER_STATUS_CHANGED)) {
            socketTimeEntryAdded(event.getLastTimeEntry());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the parcel constructor, which reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * A presenter created from a parcel has only field defaults, with no context, UI or power-ups.
     */
    private PeopleListPresenter(Parcel in) {

    }

    /**
     * Must run before loadData; the CameraService is built for the given fragment.
     */
    public void setUI(PeopleListUI UI, Fragment parentFragment) {
        this.UI = UI;
        this.cameraService = new CameraService(parentFragment);
    }

}
