/*
 * Drives the screen that lists one person's time entries for a single day, and decides which
 * editing controls the viewer gets. loadData or fetchData starts several queries joined by a
 * DispatchGroup: approvals, the day's entries, the signed-in user, the entry before the day and,
 * for managers, the people they manage. Its notify block then applies the policy power-ups, sets
 * the add button and the row click and swipe flags, and builds one cell presenter per row. Those
 * flags must therefore be settled before the rows are made. Everything is shown through
 * TimesheetDayDetailUI, which setUI must supply before any fetch.
 */
package io.jibble.core.jibbleframework.presenters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import com.parse.FindCallback
import com.parse.GetCallback
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseUser
import io.jibble.core.jibbleframework.domain.Approval
import io.jibble.core.jibbleframework.domain.MixpanelEvent
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.User
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.DispatchGroup
import io.jibble.core.jibbleframework.interfaces.TimesheetDayDetailUI
import io.jibble.core.jibbleframework.service.ApprovalService
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.TimeEntryService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService
import java.util.Date

/**
 * Only the constructor inputs other than context are parceled. All fetched data, flags and
 * services start from their defaults on restore, so loadData has to run again.
 */
@SuppressLint("ParcelCreator")
class TimesheetDayDetailPresenter(
    val powerUpArray: PowerUpArray,
    val person: Person,
    val date: Date,
    val context: Context,
    val socketStatus: Boolean
) : Parcelable {

    /**
     * Entries of the picked day. The row builder treats neighbours as consecutive events and uses
     * the next entry's date as the end of an IN span. The load callback replaces the list only
     * when its result is non-empty.
     */
    private var dailyTimesheetEntriesArray: MutableList<TimeEntry> = ArrayList()
    /**
     * Only element 0 is read. It yields a row running from the day's start only when its action is
     * 1.
     */
    private var previousTimeEntryArray: MutableList<TimeEntry> = ArrayList()
    /**
     * People managed by the current user, filled only for managers. Each load appends to it, and
     * clearArraysAndFields does not reset it, so it carries across fetches.
     */
    var managedPersonList: MutableList<Person> = ArrayList()
    /**
     * Set only when loadUserInBackground succeeds; applyPolicyRules and checkForApproval test
     * isInitialized before reading it.
     */
    private lateinit var user: User
    /**
     * Sum of the seconds of every IN span added while rows are built; reset at the start of each
     * fetch.
     */
    private var totalWorkSeconds = 0L
    var policiesPowerUpForceLocation: Boolean = false
    var policiesPowerupRestrictActionLogEditing: Boolean = false
    private var policiesPowerupForceSelfies: Boolean = false
    private var policiesPowerupRestrictMobileJibbles: Boolean = false
    private var isUsingServerTime: Boolean = false
    /**
     * True when the day has at least one approval and the approvals power-up is on. It changes
     * only on a successful approval query, so an error leaves the value from the last fetch.
     */
    private var isTimeEntryBlockedByApproval: Boolean = false
    private var isApprovalPowerUp: Boolean = false
    private var timesheetFormat: String = "h:mm"
    /**
     * Error from the entry, previous-entry or managed-people queries. A non-null value makes the
     * notify block show the fetch error instead of the list.
     */
    private var parseException: ParseException? = null
    /**
     * loadData and setCurrentPickedDay keep this at start of day; the future-day checks compare it
     * with the start of today.
     */
    private var currentPickedDate: Date = date
    /**
     * Rows handed to the UI through PresenterContainer. The positions given to timeEntrySwiped and
     * deleteTimeEntry index this list, so a carried-over IN row shifts the day's entries down by
     * one.
     */
    private var presenterArray: ArrayList<Any> = ArrayList()
    /**
     * Zero duration written in the user's timesheet format, for example "0.00" for "h.00"; set by
     * fetchTimeSheetDisplaySettings.
     */
    private var zeroTimeSpentDisplayText: String? = null
    /**
     * Copied into each day row when it is built, so applyPolicyRules must set these before
     * loadList runs.
     */
    var isTimesheetClickable: Boolean = true
    var isTimesheetSwipeable: Boolean = true
    /**
     * Must be set through setUI before loadData, fetchData or any handler runs, or the lateinit
     * access throws.
     */
    lateinit var timesheetDayDetailUI: TimesheetDayDetailUI
    var tappedTimeEntry: TimeEntry? = null
    /**
     * Public vars, so each service can be replaced after construction.
     */
    var userService: UserService = UserService()
    var dateTimeHelper: DateTimeHelper = DateTimeHelper()
    var timeEntryService: TimeEntryService = TimeEntryService()
    var companyService: CompanyService = CompanyService()
    var eventBusService: EventBusService = EventBusService()
    var userDefaults: UserDefaults = UserDefaults()
    var parseCache: ParseCache = ParseCache()
    var personService: PersonService = PersonService()
    var approvalService: ApprovalService = ApprovalService()

    fun setUI(timesheetDayDetailUI: TimesheetDayDetailUI) {
        this.timesheetDayDetailUI = timesheetDayDetailUI
    }

    /**
     * Adds a row for an IN entry from before the picked day, counting from that day's midnight. It
     * ends at the first entry of the day or, with no entries, at the end of a past day or at now
     * for today. Example: the previous entry is IN and the first entry is at 08:30, so the row
     * spans 00:00 to 08:30 and 30600 seconds go into totalWorkSeconds.
     */
    private fun addPreviousInEntryIfExist(presenterArray: ArrayList<Any>) {
        // Action 1 marks a clock-in entry
        if (previousTimeEntryArray[0].action != null && previousTimeEntryArray[0].action == 1) {

            // Defaults to now, which stands only when the picked day is today and has no entries.
            var endDate = Date()

            if (!dailyTimesheetEntriesArray.isEmpty()) {
                endDate = dailyTimesheetEntriesArray[0].date
            } else {
                if (!DateUtils.isToday(currentPickedDate.time)) {
                    endDate = dateTimeHelper.getEndOfDayGivenDate(currentPickedDate)
                }
            }
            // The format comes from userDefaults, which fetchTimeSheetDisplaySettings updates once
            // the user has loaded.
            val timeDiff: String = dateTimeHelper.timeDiffBetweenTwoDates(
                dateTimeHelper.getStartOfDayGivenDate(currentPickedDate),
                endDate,
                userDefaults.getUserTimesheetFormat(context)
            )
            addToTotalWorkSeconds(
                dateTimeHelper.getStartOfDayGivenDate(currentPickedDate),
                endDate
            )
            synchronized(this) {
                // This row is passed false where day rows pass isTimesheetClickable and
                // isTimesheetSwipeable, so the policy flags do not apply to it.
                presenterArray.add(
                    TimesheetDayDetailCellPresenter(
                        previousTimeEntryArray[0],
                        timeDiff,
                        true,
                        false,
                        false,
                        false,
                        this,
                        context
                    )
                )
            }
        }
    }

    /**
     * Adds one row per entry of the day. Only IN entries (action 1) get a duration, ending at the
     * next entry's date; the last entry ends at the end of a past day or at now for today. Example
     * on a past day: IN 09:00, OUT 12:00, IN 13:00. The first row gets 3 h (10800 seconds), the
     * OUT row an empty duration, and the last row about 11 h up to the end of the day.
     */
    private fun addTimeEntriesIfExist(presenterArray: ArrayList<Any>) {
        for (i in 0 until dailyTimesheetEntriesArray.size) {
            // There will be a timeDiff if the current entry is an IN
            var timeDiff: String = ""
            var endDate = Date()
            if (i != dailyTimesheetEntriesArray.size - 1) {
                endDate = dailyTimesheetEntriesArray[i + 1].date
            } else {
                if (!DateUtils.isToday(
                        currentPickedDate.time
                    )
                ) {
                    endDate = dateTimeHelper.getEndOfDayGivenDate(currentPickedDate)
                }
            }
            if (dailyTimesheetEntriesArray[i].action != null && dailyTimesheetEntriesArray[i].action == 1) {
                timeDiff = dateTimeHelper.timeDiffBetweenTwoDates(
                    dailyTimesheetEntriesArray[i].date, endDate,
                    userDefaults.getUserTimesheetFormat(context)
                )
                addToTotalWorkSeconds(
                    dailyTimesheetEntriesArray[i].date, endDate
                )
            }

            // Rows whose hiddenAt is set are still listed, marked as hidden.
            val isHidden: Boolean = dailyTimesheetEntriesArray[i].hiddenAt != null
            synchronized(this) {
                presenterArray.add(
                    TimesheetDayDetailCellPresenter(
                        dailyTimesheetEntriesArray[i],
                        timeDiff,
                        false, isTimesheetClickable, isTimesheetSwipeable, isHidden,
                        this,
                        context
                    )
                )
            }
        }
    }


    /**
     * Normalises the picked date, reads the policy power-ups, then fetches; calling fetchData
     * alone skips the power-up read.
     */
    fun loadData() {
        val newPickedDate: Date = dateTimeHelper.getStartOfDayGivenDate(currentPickedDate)
        currentPickedDate = newPickedDate
        findPoliciesPowerUp()
        fetchData()
    }

//    This function has an interface with the UI

    fun fetchData() {
        // Clears the earlier results and shows a loading row before any query starts.
        prepareBeforeFetch()

        //If you're scrolling into the future, we don't need to do anything
        if (currentPickedDate.after(dateTimeHelper.getStartOfDayGivenDate(Date()))) {
            timesheetDayDetailUI.stopSwipeRefresh()
            timesheetDayDetailUI.hideLoadingView()
            timesheetDayDetailUI.toggleVisibilityOfEmptyState(true)
            return
        }
        // Each load below enters the group before its query and leaves in its callback on every
        // path.
        val dispatchGroup = DispatchGroup()
        loadApprovals(dispatchGroup)
        loadTimeEntries(dispatchGroup)
        loadUserInBackground(dispatchGroup)
        loadPreviousTimeEntry(dispatchGroup)
        // Only managers need the managed-people list, which isFabShouldBeHiddenFromManager reads.
        if (userService.getCurrentUser().isManager()) {
            loadPersonListOfManager(dispatchGroup)
        }
        // Runs once every enter() above has a matching leave(), so policy rules and the list see
        // all results together. A pull-to-refresh spinner stops here, on an empty day or an error
        // too.
        dispatchGroup.notify {
            timesheetDayDetailUI.stopSwipeRefresh()
            // Must run before loadList, because the rows copy the click and swipe flags this sets.
            applyPolicyRules()
            // Approval and user-load failures do not set parseException, so they do not block the
            // list.
            if (parseException != null) {
                timesheetDayDetailUI.hideLoadingView()
                timesheetDayDetailUI.showFetchError()
            } else {
                timesheetDayDetailUI.hideLoadingView()
                loadList()
            }
        }
    }

    /**
     * Checks the policies, the viewer and the viewed person in order and stops at the first
     * matching case. It returns true only when the add button is left shown, which
     * applyScrollingLogic relies on. Every path ends with checkForApproval, which can still hide
     * the button and stop swiping.
     */
    private fun applyPolicyRules(): Boolean {
        val shouldHideFabFromManager = isFabShouldBeHiddenFromManager()
        val shouldHideFabFromMember = isFabShouldBeHiddenFromMember()
        // Reads as (restrict mobile jibbles and the viewer is a member) or the viewer lacks the
        // create-entry permission. Either way it applies only when viewing someone else's
        // timesheet.
        if (policiesPowerupRestrictMobileJibbles && personService.getCurrentPerson().isMember()
            || !personService.getCurrentPerson().hasPermission(PermissionFlag.CREATE_TIME_ENTRY.value)
        ) {
            if (person.getUser()?.objectId != userService.getCurrentUser().objectId) {
                timesheetDayDetailUI.hideNewTimeEntryFabButton()
                disableEntryClickAndSwipe()
                checkForApproval()
                return false
            }
        }
        // Future days never get the button; the click and swipe flags are left as they were.
        if (currentPickedDate.after(dateTimeHelper.getStartOfDayGivenDate(Date()))) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
            checkForApproval()
            return false
        }
        if (shouldHideFabFromManager) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
            disableEntryClickAndSwipe()
            checkForApproval()
            return false
        }
        if (shouldHideFabFromMember) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
            disableEntryClickAndSwipe()
            checkForApproval()
            return false
        }
        // Without a loaded user the role checks below cannot run, so editing is locked.
        if (!::user.isInitialized) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
            disableEntryClickAndSwipe()
            checkForApproval()
            return false
        }
        // Members under either restriction keep tapping but lose the button and swiping.
        if ((policiesPowerupRestrictActionLogEditing || isUsingServerTime)
            && user.isMember()
        ) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
            disableEntrySwipe()
            checkForApproval()
            return false
        }
        if ((policiesPowerupRestrictActionLogEditing || isUsingServerTime)
            && user.isMember()
        ) {
            if (policiesPowerUpForceLocation || policiesPowerupForceSelfies) {
                timesheetDayDetailUI.hideNewTimeEntryFabButton()
                disableEntrySwipe()
                checkForApproval()
                return false
            }
        }
        // Admins, owners and managers keep the FAB but cannot swipe to delete unless both
        // restrictions are off.
        if ((policiesPowerupRestrictActionLogEditing || isUsingServerTime) && user.isAdminOrOwner()) {
            timesheetDayDetailUI.showNewTimeEntryFabButton()
            disableEntrySwipe()
            checkForApproval()
            return true
        }
        if ((policiesPowerupRestrictActionLogEditing || isUsingServerTime) && user.isManager()) {
            timesheetDayDetailUI.showNewTimeEntryFabButton()
            disableEntrySwipe()
            checkForApproval()
            return true
        }
        // A member reaches this only when both restrictions are off. Forced location or selfies
        // hide the button, but rows stay tappable and swipeable.
        if ((!policiesPowerupRestrictActionLogEditing || !isUsingServerTime) && user.isMember()) {
            if (policiesPowerUpForceLocation || policiesPowerupForceSelfies) {
                timesheetDayDetailUI.hideNewTimeEntryFabButton()
                allowEntryClickAndSwipe()
                checkForApproval()
                return false
            }
        }
        // No rule matched, so full editing is allowed.
        timesheetDayDetailUI.showNewTimeEntryFabButton()
        allowEntryClickAndSwipe()
        checkForApproval()
        return true
    }

    /**
     * On an approved day with the approvals power-up on, hides the button and stops swiping for
     * anyone not known to be an admin or owner; tapping is left as set.
     */
    private fun checkForApproval() {
        if (isTimeEntryBlockedByApproval && (!::user.isInitialized || !user.isAdminOrOwner())) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
            isTimesheetSwipeable = false
        }
    }

    /**
     * With the arrays just cleared, getPresenterContainer yields a single LoadingPresenter row.
     */
    private fun prepareBeforeFetch() {
        if (currentPickedDate.after(dateTimeHelper.getStartOfDayGivenDate(Date()))) {
            timesheetDayDetailUI.hideNewTimeEntryFabButton()
        }
        timesheetDayDetailUI.toggleVisibilityOfEmptyState(false)
        clearArraysAndFields()
        timesheetDayDetailUI.showPresenterContainer(getPresenterContainer())
    }

    /**
     * Leaves the policy flags, isTimeEntryBlockedByApproval, user and managedPersonList untouched.
     */
    private fun clearArraysAndFields() {
        totalWorkSeconds = 0L
        parseException = null
        dailyTimesheetEntriesArray.clear()
        previousTimeEntryArray.clear()
        presenterArray.clear()
    }

    /**
     * The !! assumes a successful approval query never returns a null list.
     */
    private fun loadApprovals(dispatchGroup: DispatchGroup) {
        dispatchGroup.enter()
        approvalService.getApproval(
            person,
            currentPickedDate,
            FindCallback { approvals: MutableList<Approval>?, e: ParseException? ->
                if (e == null) {
                    isTimeEntryBlockedByApproval = !approvals!!.isEmpty() && isApprovalPowerUp
                }
                dispatchGroup.leave()
            })
    }

    /**
     * An empty result keeps the cleared list. An error, or a null list with no error, stores e in
     * parseException.
     */
    private fun loadTimeEntries(dispatchGroup: DispatchGroup) {
        dispatchGroup.enter()
        timeEntryService.timeEntryListForPersonAtDay(
            person,
            currentPickedDate,
            FindCallback { timeEntries, e ->
                if (e == null && timeEntries != null) {
                    if (!timeEntries.isEmpty()) {
                        synchronized(this) {
                            // Swapped under the presenter's lock, the same one held while rows are
                            // added.
                            dailyTimesheetEntriesArray = timeEntries
                        }
                    }
                } else {
                    parseException = e
                }
                dispatchGroup.leave()
            }, socketStatus, context
        )
    }

    /**
     * On failure, user keeps any earlier value or stays uninitialized, and the display settings
     * are not refreshed.
     */
    private fun loadUserInBackground(dispatchGroup: DispatchGroup) {
        dispatchGroup.enter()
        userService.getUserInBackground(
            GetCallback { `object`: ParseUser?, e: ParseException? ->
                if (e == null && `object` != null) {
                    user = `object` as User
                    // Saves the user's format to userDefaults before loadList runs, so rows built
                    // afterwards use it.
                    fetchTimeSheetDisplaySettings(user)
                }
                dispatchGroup.leave()
            })
    }

    /**
     * Handled like loadTimeEntries; the result feeds addPreviousInEntryIfExist and the empty check
     * in loadList.
     */
    private fun loadPreviousTimeEntry(dispatchGroup: DispatchGroup) {
        dispatchGroup.enter()
        timeEntryService.timeEntryForPersonAtDay(
            person,
            currentPickedDate,
            FindCallback { timeEntries, e ->
                if (e == null && timeEntries != null) {
                    if (!timeEntries.isEmpty()) {
                        synchronized(this) {
                            previousTimeEntryArray = timeEntries
                        }
                    }
                } else {
                    parseException = e
                }
                dispatchGroup.leave()
            }, socketStatus, context
        )
    }

    /**
     * Two chained queries: first the current user's Person, then the people that Person manages.
     * leave runs once, either in the inner callback or when no Person is found. An error in the
     * outer lookup is not recorded in parseException.
     */
    private fun loadPersonListOfManager(dispatchGroup: DispatchGroup) {
        dispatchGroup.enter()
        personService.findPerson(userService.getCurrentUser(),
            companyService.currentCompanyArray,
            { person, e ->
                if (person != null) {
                    // This person is the manager found by the outer query, not the viewed person
                    // field.
                    personService.findPersonListForManager(
                        person,
                        FindCallback { managedPeople: MutableList<Person>?, e1: ParseException? ->
                            if (e1 != null) {
                                parseException = e1
                            }
                            if (managedPeople != null) {
                                managedPersonList.addAll(managedPeople)
                            }
                            dispatchGroup.leave()
                        }, parseCache.getOfflineModeEnabled(context), socketStatus,
                        context

                    )
                } else {
                    dispatchGroup.leave()
                }
            }, parseCache.getOfflineModeEnabled(context),
            socketStatus,
            context
        )
    }

    /**
     * Shows the empty state when the day has no entries and no carried-over IN entry; otherwise it
     * rebuilds the rows from scratch.
     */
    private fun loadList() {
        if (dailyTimesheetEntriesArray.isEmpty()) {
            if (previousTimeEntryArray.isEmpty()) {
                timesheetDayDetailUI.hideLoadingView()
                timesheetDayDetailUI.toggleVisibilityOfEmptyState(true)
                return
            } else if (!previousTimeEntryArray.isEmpty()) {
                if (previousTimeEntryArray[0].action == null || previousTimeEntryArray[0].action != 1) {
                    timesheetDayDetailUI.hideLoadingView()
                    timesheetDayDetailUI.toggleVisibilityOfEmptyState(true)
                    return
                }
            }
        }
        // Drops the loading row from prepareBeforeFetch so it does not sit beside the real rows.
        presenterArray.clear()
        timesheetDayDetailUI.stopSwipeRefresh()
        // An overlapping fetch of another day may have shown the empty state meanwhile.
        timesheetDayDetailUI.toggleVisibilityOfEmptyState(false)
        timesheetDayDetailUI.showPresenterContainer(getPresenterContainer())
    }

    /**
     * Toggles the button by scroll direction, but only when applyPolicyRules allows it. Each call
     * reruns the rules, so it also resets the click and swipe flags. An old offset greater than
     * the new one hides the button.
     */
    fun applyScrollingLogic(
        verticalOffset: Int,
        oldVerticalOffset: Int
    ) {
        if (applyPolicyRules()) {
            if (oldVerticalOffset > verticalOffset) {
                timesheetDayDetailUI.hideNewTimeEntryFabButton()
            } else {
                timesheetDayDetailUI.showNewTimeEntryFabButton()
            }
        }
    }

    /**
     * position indexes presenterArray, so it counts the carried-over IN row when present. Entries
     * whose meta app field is "desktop" get a warning dialog first; a missing app field counts as
     * "web".
     */
    fun timeEntrySwiped(position: Int) {
        if (!presenterArray.isEmpty()) {
            val timesheetDayDetailCellPresenter =
                presenterArray[position] as TimesheetDayDetailCellPresenter
            val timeEntry = timesheetDayDetailCellPresenter.timeEntry
            if (timeEntry.meta.optString("app", "web") == "desktop") {
                timesheetDayDetailUI.showProductivityDataLostWarningDialogWhenDelete(position)
            } else {
                timesheetDayDetailUI.openDeleteTimeEntryBottomSheet(timeEntry)
            }
        }
    }

    /**
     * Same lookup as timeEntrySwiped, but it opens the delete sheet straight away without the
     * desktop check.
     */
    fun deleteTimeEntry(position: Int) {
        if (!presenterArray.isEmpty()) {
            val timesheetDayDetailCellPresenter =
                presenterArray[position] as TimesheetDayDetailCellPresenter
            val timeEntry = timesheetDayDetailCellPresenter.timeEntry
            timesheetDayDetailUI.openDeleteTimeEntryBottomSheet(timeEntry)
        }
    }

    /**
     * Keeps rows tappable for viewing but turns off swipe-to-delete.
     */
    private fun disableEntrySwipe() {
        isTimesheetClickable = true
        isTimesheetSwipeable = false
    }

    private fun disableEntryClickAndSwipe() {
        isTimesheetClickable = false
        isTimesheetSwipeable = false
    }

    private fun allowEntryClickAndSwipe() {
        isTimesheetClickable = true
        isTimesheetSwipeable = true
    }

    /**
     * Appends to the existing presenterArray, so callers clear it first; the carried-over row goes
     * before the day's rows. With nothing to show it adds a LoadingPresenter, which
     * prepareBeforeFetch relies on.
     */
    private fun getPresenterContainer(): PresenterContainer {
        if (!previousTimeEntryArray.isEmpty()) {
            addPreviousInEntryIfExist(presenterArray)
        }
        if (!dailyTimesheetEntriesArray.isEmpty()) {
            addTimeEntriesIfExist(presenterArray)
        }
        if (presenterArray.isEmpty()) {
            synchronized(this) {
                presenterArray.add(LoadingPresenter {})
            }
        }
        return PresenterContainer(presenterArray)
    }

    /**
     * With no power-ups loaded, every policy flag keeps its previous value, which is false on a
     * new presenter. Force location is resolved for the viewed person's company.
     */
    private fun findPoliciesPowerUp() {
        if (powerUpArray.powerUps == null) {
            return
        }
        policiesPowerupRestrictActionLogEditing =
            powerUpArray.isPoliciesPowerupRestrictActionLogEditing
        policiesPowerUpForceLocation =
            powerUpArray.isPoliciesPowerupForceLocation(person.company)
        policiesPowerupForceSelfies = powerUpArray.isPoliciesPowerupForceSelfies
        policiesPowerupRestrictMobileJibbles =
            powerUpArray.isPoliciesPowerupRestrictMobileJibbles
        isUsingServerTime = powerUpArray.isPoliciesPowerUpUsingServerTime
        isApprovalPowerUp = powerUpArray.isApprovalsPowerUpEnabled
    }

    /**
     * An empty format sets "0:00" and returns before saving, so userDefaults keeps its earlier
     * format. An unknown format leaves the zero text unchanged but is still saved.
     */
    private fun fetchTimeSheetDisplaySettings(user: User) {
        timesheetFormat = user.timeSheetTimeFormat
        if (timesheetFormat.isEmpty()) {
            zeroTimeSpentDisplayText = "0:00"
            return
        }

        when (timesheetFormat) {
            "h:mm" -> zeroTimeSpentDisplayText = "0:00"
            "h.00" -> zeroTimeSpentDisplayText = "0.00"
            "h:mm:ss" -> zeroTimeSpentDisplayText = "0:00:00"
            "h.0000" -> zeroTimeSpentDisplayText = "0.0000"
        }
        userDefaults.setUserTimesheetFormat(timesheetFormat, context)
    }

    /**
     * A member may add entries only on their own timesheet.
     */
    private fun isFabShouldBeHiddenFromMember(): Boolean {
        return userService.getCurrentUser().isMember()
                && person.getUser().objectId != userService.getCurrentUser().objectId
    }

    /**
     * Hides the button for a manager viewing someone outside their managed list. An empty list,
     * including one left empty by a failed load, never hides it.
     */
    private fun isFabShouldBeHiddenFromManager(): Boolean {
        if (!userService.getCurrentUser().isManager()) {
            return false
        }
        if (managedPersonList.isEmpty()) {
            return false
        }
        for (listPerson in managedPersonList) {
            if (listPerson.objectId == person.objectId) {
                return false
            }
        }
        return true
    }

    /**
     * Builds an unsaved IN entry at the start of the picked day, with device meta, and opens the
     * add screen. Nothing opens when power-ups are not loaded.
     */
    fun onAddNewTimeEntryFabButtonTapped() {
        val timeEntry = TimeEntry()
        timeEntry.person = person
        timeEntry.date = currentPickedDate
        timeEntry.action = 1
        timeEntry.setMeta(timeEntryService.getTimeEntryMeta(
            context,
            parseCache.getOfflineModeEnabled(context)
        ))
        val powerUps: ArrayList<PowerUp> = ArrayList<PowerUp>()
        val fetched: List<PowerUp>? = powerUpArray.powerUps
        if (fetched != null) {
            powerUps.addAll(fetched)
            timesheetDayDetailUI.showAddNewTimeEntryScreen(timeEntry, person, powerUps)
        }
    }

    /**
     * Needs both loaded power-ups and a tapped entry; otherwise it returns without showing
     * anything.
     */
    fun openViewTimeEntryScreen() {
        val fetchedPowerUps: List<PowerUp> = powerUpArray.powerUps ?: return
        val powerUps: ArrayList<PowerUp> = ArrayList<PowerUp>()
        powerUps.addAll(fetchedPowerUps)
        if (tappedTimeEntry != null) {
            timesheetDayDetailUI.showViewTimeEntryScreen(tappedTimeEntry!!, person, powerUps)
        }
    }

    fun tapped(timeEntry: TimeEntry) {
        // Stored so openViewTimeEntryScreen can read it.
        tappedTimeEntry = timeEntry
        if (tappedTimeEntry == null) {
            return
        }
        openViewTimeEntryScreen()
    }

    /**
     * Only changes the date; fetchData must run afterwards to load that day.
     */
    fun setCurrentPickedDay(givenDate: Date) {
        val newPickedDate: Date = dateTimeHelper.getStartOfDayGivenDate(givenDate)
        currentPickedDate = newPickedDate
    }

    private fun addToTotalWorkSeconds(startDate: Date, endDate: Date) {
        totalWorkSeconds += dateTimeHelper.differenceInSecondsBetweenDates(startDate, endDate)
    }

    fun registerEventBus(genericFragment: GenericFragment) {
        // The analytics event is posted on every call.
        if (!eventBusService.isRegisteredToObject(genericFragment)) {
            eventBusService.registerEvents(genericFragment)
        }
        eventBusService.postNewEvent(
            MixpanelEvent(eventKey = "View Timesheet > View Daily Timesheet")
        )
    }

    fun unRegisterEventBus(genericFragment: GenericFragment) {
        eventBusService.unRegisterEvents(genericFragment)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes must match the reads in createFromParcel exactly. socketStatus is stored
     * as 1 or 0. A Context cannot be parceled, so the restored presenter takes the application's.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(powerUpArray, flags)
        parcel.writeParcelable(person, flags)
        parcel.writeSerializable(date)
        parcel.writeInt(if (socketStatus) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimesheetDayDetailPresenter> =
            object : Parcelable.Creator<TimesheetDayDetailPresenter> {
                // Reads in the order writeToParcel writes; the two !! assume both parcelables were
                // written non-null.
                override fun createFromParcel(parcel: Parcel): TimesheetDayDetailPresenter {
                    return TimesheetDayDetailPresenter(
                        parcel.readParcelable<PowerUpArray>(TimesheetDayDetailPresenter::class.java.classLoader)!!,
                        parcel.readParcelable<Person>(TimesheetDayDetailPresenter::class.java.classLoader)!!,
                        parcel.readSerializable() as Date,
                        Parse.getApplicationContext(),
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<TimesheetDayDetailPresenter?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
