/*
 * Builds and shows a one-week timesheet for one person, with one row per day, the total work time,
 * and arrows to page between weeks. loadData sets the week's day order from the company's first
 * weekday, works out the week's date range around selectedDay, then starts a server report job. It
 * polls that job until it is done and turns the per-day totals into TimesheetDay rows, wrapped in
 * cell presenters and handed to the UI. The user's time format arrives on a separate background
 * call and decides how rows and the total are formatted. Week paging is debounced through a
 * Handler, and only the constructor arguments survive parceling.
 */
package io.jibble.core.jibbleframework.presenters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseUser
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.MixpanelEvent
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.TimesheetDay
import io.jibble.core.jibbleframework.domain.TimesheetDayReloadEvent
import io.jibble.core.jibbleframework.domain.User
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.interfaces.TimesheetUI
import io.jibble.core.jibbleframework.service.ActivityService
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.ReportService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.Gson
import com.google.gson.GsonBuilder

@SuppressLint("ParcelCreator")
class TimesheetPresenter (
    val powerUpArray: PowerUpArray,
    val person: Person?,
    val customDay: Date?,
    val context: Context,
    val socketStatus: Boolean,
    val callingFragmentFlag: String
) : Parcelable {

    /**
     * Rows for the shown week, one per daysArray entry in the same order. The list is emptied
     * before each fetch, so an empty list means the week is still loading.
     */
    private val timesheetDaysArray = arrayListOf<TimesheetDay>()
    /**
     * Maps a day label such as "MON" to that day's seconds. It is replaced with a fresh map on
     * every parse, so totals from the previous week never carry over.
     */
    private lateinit var timesDataMap: MutableMap<String, Long>
    /**
     * Defaults to "h:mm" until the user's own format arrives from loadUserInBackground. Rows built
     * before that callback runs use the default.
     */
    private var timesheetFormat = "h:mm"
    /**
     * Text shown for days with no entry in the report totals, kept in step with timesheetFormat.
     */
    private var zeroTimeSpentDisplayText: String = "0:00"
    /**
     * Sum of every totals entry that parsed, recomputed on each report parse.
     */
    private var totalWorkSeconds = 0L

    // Week Days Dates
    private lateinit var start: Date
    /**
     * start and end are set only by getFirstDayOfWeek and getLastDayOfWeek, so they are unset
     * until setDateFrame has run once.
     */
    private lateinit var end: Date
    /**
     * Both summary dates are "yyyy-MM-dd" strings, and they are the range sent to the report
     * service.
     */
    private lateinit var summaryFromDate: String
    private lateinit var summaryToDate: String

    // Day According to Swipe User Navigation
    private var selectedDay: Date = Date()
    /**
     * Day labels in display order. setDaysOfTheWeek rotates this array in place so that it begins
     * on the company's first weekday.
     */
    private var daysArray = arrayOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
    /**
     * Scratch map, refilled on each setDaysOfTheWeek call and emptied again while the rotation
     * runs.
     */
    private var weekDaysMap: MutableMap<Int, String> = mutableMapOf()
    /**
     * Index 0 to 6 stands for Monday to Sunday and holds the matching java.util.Calendar constant
     * (MONDAY is 2, SUNDAY is 1).
     */
    private val calendarWeekdays: IntArray = intArrayOf(2, 3, 4, 5, 6, 7, 1)

    // Dependencies...
    lateinit var timesheetUI : TimesheetUI
    private lateinit var calendar: Calendar
    var gson: Gson
    var dateTimeHelper: DateTimeHelper
    var activityService: ActivityService
    var personService: PersonService
    var companyService: CompanyService
    var userService: UserService
    var reportService: ReportService
    var eventBusService: EventBusService
    var userDefaults: UserDefaults
    private var user: User? = null

    // Handle Paging Data Requests.
    val datePickerRequestHandler = Handler()
    /**
     * Posted with a 2000 ms delay by the week-paging methods. Each tap removes the pending post
     * first, so quick taps lead to one fetch, for the last week reached.
     */
    val datePickerRequestRunnable = Runnable {
        fetchPersonReport()
    }

    init {
        activityService = ActivityService()
        personService = PersonService()
        companyService = CompanyService()
        userService = UserService()
        reportService = ReportService()
        gson = GsonBuilder().serializeNulls().create()
        dateTimeHelper = DateTimeHelper()
        eventBusService = EventBusService()
        userDefaults = UserDefaults()

        // When a day is passed in, it replaces the default of "now" as the anchor for the week.
        if (customDay != null) {
            selectedDay = customDay
        }
    }

    /**
     * timesheetUI must already be set through setUI. currentCompanyArray must hold at least one
     * company.
     */
    fun loadData() {
        checkRightArrowEnabled()
        setNavigationBackVisibility()
        loadUserInBackground()
        // Must come before fetchData, because the rows are labelled and keyed by position in
        // daysArray.
        setDaysOfTheWeek(companyService.currentCompanyArray[0].firstWeekday)
        fetchData()
    }

    /**
     * Disables paging forward when the selected day is in the same week of the same year as today.
     */
    private fun checkRightArrowEnabled() {
        val lastDate = Calendar.getInstance()
        lastDate.time = selectedDay
        // Week numbers here come from default-locale calendars, not from the company's first
        // weekday set up in initializeCalendar.
        val lastDateOfTheWeek = lastDate.get(Calendar.WEEK_OF_YEAR)

        val todayDate = Calendar.getInstance()
        todayDate.time = Date()

        val todayDateOfTheWeek = todayDate.get(Calendar.WEEK_OF_YEAR)

        // Checking weekYear as well stops the same week number in another year from counting as
        // the current week.
        if (lastDateOfTheWeek == todayDateOfTheWeek && lastDate.weekYear == todayDate.weekYear) {
            timesheetUI.showNextWeekRightArrowDisabled()
        } else {
            timesheetUI.showNextWeekRightArrowEnabled()
        }
    }

    private fun setNavigationBackVisibility() {
        // Reached from the tab bar, the screen is a root screen, so it shows no back icon.
        if (callingFragmentFlag == "tab_bar") {
            timesheetUI.hideNavigationBackIcon()
        }
    }

    private fun fetchData() {
        // Must run first: setDateFrame inside it sets start, which presentPrevDayNavigation reads,
        // and the summary dates, which the report request reads.
        prepareForFetch()
        presentPrevDayNavigation()
        loadPersonName()
        fetchPersonReport()
    }

    private fun loadPersonName() {
        if (person != null) {
            val fullName = person.fullName
            timesheetUI.showUserNameOnToolbar(fullName)
        }
    }

    private fun prepareForFetch() {
        timesheetUI.hideTimesheetList()
        // Once the rows are emptied, getPresenterContainer returns a single loading cell, and that
        // is what the UI shows during the fetch.
        clearArraysAndFields()
        timesheetUI.hideTotalTime()
        setDateFrame()
        timesheetUI.showPresenterContainer(this.getPresenterContainer())
    }

    /**
     * Free-plan companies may only page back while the week's start passes
     * dateTimeHelper.inSameOrPreviousMonth. Without a person or a company, neither arrow state is
     * set.
     */
    private fun presentPrevDayNavigation() {
        if (this.person != null) {
            val company = this.person.company
            if (company != null) {
                if (company.isFreePlan) {
                    if (!dateTimeHelper.inSameOrPreviousMonth(this.start)) {
                        timesheetUI.showPreviousWeekLeftArrowDisabled()
                        return
                    }
                }
                timesheetUI.showPreviousWeekLeftArrowEnabled()
            }
        }
    }

    private fun loadTimesheetDayDetail() {
        if (this.person != null) {
            // Built only after a report has been parsed, for whichever day selectedDay holds at
            // that point.
            val presenter = TimesheetDayDetailPresenter(powerUpArray, this.person, selectedDay, context, socketStatus)
            timesheetUI.showTimesheetDetail(presenter)
        }
    }

    private fun loadUserInBackground() {
        // Runs in parallel with the report fetch. A failure or a null user leaves the default
        // format in place.
        userService.getUserInBackground{ loadedUser: ParseUser?, parseException: ParseException? ->
            if (parseException == null && loadedUser != null) {
                this.user = (loadedUser as User)
                fetchTimeSheetDisplaySettings(this.user!!)
            }
        }
    }

    private fun fetchTimeSheetDisplaySettings(user: User) {
        timesheetFormat = user.timeSheetTimeFormat

        // An empty format returns before the save below, so userDefaults keeps whatever format it
        // held before.
        if (timesheetFormat.isEmpty()) {
            zeroTimeSpentDisplayText = "0:00"
            return
        }

        // An unlisted format keeps the previous zero text, but it is still stored in userDefaults
        // below.
        when(timesheetFormat) {
            "h:mm" -> zeroTimeSpentDisplayText = "0:00"
            "h:mm:ss" -> zeroTimeSpentDisplayText = "0:00:00"
            "h.0000" -> zeroTimeSpentDisplayText = "0.0000"
            "h.00" -> zeroTimeSpentDisplayText = "0.00"
        }

        userDefaults.setUserTimesheetFormat(timesheetFormat, context)
    }

    fun calendarTodayClicked() {
        selectedDay = Date()
        loadData()
    }

    /**
     * Marks only the row at selectedIndex with indicator 1 and every other row with 0. An index
     * outside the week clears all of them. The UI is then given fresh cell presenters.
     */
    fun selectDate(selectedIndex: Int) {
        var i = 0
        for (day in timesheetDaysArray) {
            if (i == selectedIndex) {
                day.indicator = 1
            } else {
                day.indicator = 0
            }
            timesheetDaysArray[i] = day
            i += 1
        }

        timesheetUI.showPresenterContainer(getPresenterContainer())
    }

    /**
     * Moves the anchor back seven days and shows the new range and a loading state at once. The
     * report request itself waits for the debounce.
     */
    fun goPreviousWeek() {
        datePickerRequestHandler.removeCallbacks(datePickerRequestRunnable)
        selectedDay = dateTimeHelper.addDays(selectedDay, -7)
        prepareForFetch()
        checkRightArrowEnabled()
        presentPrevDayNavigation()
        datePickerRequestHandler.postDelayed(datePickerRequestRunnable, 2000)
    }

    /**
     * Same as goPreviousWeek, seven days forward. The right arrow is re-checked so paging can stop
     * at the current week.
     */
    fun goNextWeek() {
        datePickerRequestHandler.removeCallbacks(datePickerRequestRunnable)
        selectedDay = dateTimeHelper.addDays(selectedDay, 7)
        prepareForFetch()
        checkRightArrowEnabled()
        presentPrevDayNavigation()
        datePickerRequestHandler.postDelayed(datePickerRequestRunnable, 2000)
    }

    /**
     * Only moves the anchor and posts a reload event. No report is fetched here.
     */
    fun reloadDataForDay(date: Date) {
        selectedDay = date
        eventBusService.postNewEvent(
            TimesheetDayReloadEvent(
                EventBusEventType.RELOAD_TIMESHEET_DAY,
                date
            )
        )
    }

    /**
     * Fills daysArray starting from the company's first weekday, numbered 1 to 7 for Monday to
     * Sunday, and wraps around. For example, with 3, i starts at 2 and writes WED, THU, FRI, SAT,
     * SUN. At i == 6, MON and TUE are left, so i becomes -1 and k becomes 2. The loop then writes
     * MON and TUE and ends with i at 2.
     */
    private fun setDaysOfTheWeek(firstWeekDay: Int) {
        weekDaysMap[1] = "MON"
        weekDaysMap[2] = "TUE"
        weekDaysMap[3] = "WED"
        weekDaysMap[4] = "THU"
        weekDaysMap[5] = "FRI"
        weekDaysMap[6] = "SAT"
        weekDaysMap[7] = "SUN"

        var j = 0
        // 0 means no first weekday is set, the week then starts on Monday
        var i = if (firstWeekDay == 0) 0 else firstWeekDay - 1
        var k = daysArray.size
        while (i < k)
        {
            // Keys in weekDaysMap run from 1 while i counts from 0.
            val key = i + 1
            daysArray[j] = weekDaysMap[key].toString()
            weekDaysMap.remove(key)
            if (i == k - 1) {
                // After the wrap, the keys left over are exactly 1 up to firstWeekDay - 1, so
                // their count can serve as the new upper bound.
                if (i == k - 1 && !weekDaysMap.isEmpty()) {
                    i = -1
                    k = weekDaysMap.size
                }
            }
            i += 1
            j += 1
        }
    }

    private fun setDateFrame() {
        initializeCalendar()
        // createDateFrames also sets calendar, start and end as side effects.
        val dateRange = createDateFrames()
        summaryFromDate = dateRange[0]
        summaryToDate = dateRange[1]
        setDatePickerText()
    }

    private fun setDatePickerText() {
        val task = DateTimeHelper.createReadableDateRangeFromDateString(
            summaryFromDate,
            summaryToDate,
            "yyyy-MM-dd"
        )
        timesheetUI.showTimesheetDatePickerText(task)
    }

    private fun initializeCalendar() {
        calendar = Calendar.getInstance(Locale.getDefault())
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        calendar.time =  selectedDay
        // A value of 0 means no setting and falls back to Monday. Otherwise 1 to 7 is shifted to
        // an index into calendarWeekdays: 7 gives index 6, which is Calendar.SUNDAY.
        var firstWeekDay = companyService.currentCompanyArray[0].firstWeekday

        if (firstWeekDay != 0) {
            firstWeekDay -= 1
            calendar.firstDayOfWeek = calendarWeekdays[firstWeekDay]
            return
        }
        calendar.firstDayOfWeek = calendarWeekdays[0]
    }

    private fun createDateFrames(): Array<String> {
        // Order matters here. getLastDayOfWeek adds six days to wherever getFirstDayOfWeek left
        // the shared calendar.
        val fromDate: String = getFirstDayOfWeek()
        val toDate: String = getLastDayOfWeek()

        return arrayOf(fromDate, toDate)
    }

    private fun getFirstDayOfWeek(): String {
        calendar.time = selectedDay
        // Setting DAY_OF_WEEK to firstDayOfWeek moves the calendar to the start of the week that
        // holds selectedDay, where weeks are counted from firstDayOfWeek.
        calendar[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek
        fixCalendarWeekForAndroidApiM()
        start = calendar.time
        return DateTimeHelper.dateToString(start, "yyyy-MM-dd")
    }

    private fun fixCalendarWeekForAndroidApiM() {
        // On API 23 and below, after the day of the week is set, the calendar is moved one week
        // toward today's week number if the two week numbers differ.
        if (Build.VERSION.SDK_INT <= 23) {
            val currentDate = Calendar.getInstance(Locale.getDefault())
            val selectedDateWeek = calendar[Calendar.WEEK_OF_YEAR]
            val currentDateWeek = currentDate[Calendar.WEEK_OF_YEAR]
            if (selectedDateWeek < currentDateWeek) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
            } else if (selectedDateWeek > currentDateWeek) {
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
            }
        }
    }

    private fun getLastDayOfWeek(): String {
        // Relies on the calendar still resting on start. A week that starts on a Monday ends on
        // the following Sunday.
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        end = calendar.time
        return DateTimeHelper.dateToString(end, "yyyy-MM-dd")
    }

    /**
     * Must be called before loadData or any paging method, because those use the UI at once.
     */
    fun setUI(timesheetUI: TimesheetUI) {
        this.timesheetUI = timesheetUI
    }

    /**
     * Runs in two steps: this call starts a report job and gets back a jobId, then
     * fetchReportResultsWithJobId polls for the result. A null person skips the whole fetch.
     */
    fun fetchPersonReport() {
        if (person == null) return
        reportService.startTeamMemberReport(
            person,
            summaryFromDate,
            summaryToDate,
            {map, parseException ->
                if (map == null || parseException != null) {
                    timesheetUI.hideLoadingView()
                    timesheetUI.hideTotalTime()
                    timesheetUI.showFetchError()
                    return@startTeamMemberReport
                }

                // The callback's map is turned into JSON directly, to read the job id.
                val payload = JSONObject(map as Map<*, *>)
                try {
                    val jobId = payload.getString("jobId")
                    fetchReportResultsWithJobId(jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },              context
        )
    }

    private fun fetchReportResultsWithJobId(jobId: String) {
        // Polls without any delay: each reply that is not done sends the next request straight
        // away, until "done" is true or an error comes back.
        reportService.fetchReportResult(
            jobId,
            { map: Map<*, *>?, parseException: ParseException? ->
                if (map == null || parseException != null) {
                    timesheetUI.hideLoadingView()
                    timesheetUI.showFetchError()
                    return@fetchReportResult
                }

                try {
                    // The map goes through Gson with serializeNulls, so keys holding null stay
                    // present in the JSONObject.
                    val payload = JSONObject(gson.toJson(map))
                    if (payload.getBoolean("done")) {
                        parseReport(payload)
                        return@fetchReportResult
                    }
                    fetchReportResultsWithJobId(jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, context
        )
    }

    private fun parseReport(payload: JSONObject) {
        // A missing or empty "activityClientTotals" hides the loading view here. Otherwise it
        // stays up until the rows are shown below.
        val dataObject = payload.optJSONObject("data")
        if (dataObject?.optJSONArray("activityClientTotals") == null ||
            dataObject.optJSONArray("activityClientTotals").length() == 0) {
            timesheetUI.hideLoadingView()
        }

        if (dataObject.optJSONArray("activityClientTotals") == null) {
            timesheetUI.hideLoadingView()
        }

        // Rows and totalWorkSeconds must exist before the total and the cells are shown, so the
        // parse comes first.
        parseTimes(dataObject.getJSONArray("totals"))
        parseWorkHours()
        // A new day-detail presenter is built each time a week's report is parsed.
        loadTimesheetDayDetail()
        timesheetUI.showPresenterContainer(getPresenterContainer())
        timesheetUI.showTimesheetList()
    }

    private fun parseWorkHours() {
        timesheetUI.showTotalWorkHours(
            DateTimeHelper.convertSecondsToReadableFormat(
                totalWorkSeconds,
                timesheetFormat
            )
        )
       timesheetUI.showTotalTime()
    }

    /**
     * A null totals array still builds a full week, with every day showing
     * zeroTimeSpentDisplayText.
     */
    private fun parseTimes(totals: JSONArray?) {
        timesDataMap = HashMap()
        totals?.let {
            val mapData = it
            createTimesDataMapFromJson(mapData)
        }

        setTimesheetDaysData()
    }

    /**
     * Builds one row per daysArray label. Row i is dated start plus i days, which matches because
     * daysArray and the calendar both begin on the company's first weekday.
     */
    private fun setTimesheetDaysData() {
        clearArraysAndFields()
        var i = 0
        while (i  < daysArray.size) {
            val dayName = daysArray[i]
            val dayDate = dateTimeHelper.dateStringOnlyDay(dateTimeHelper.addDays(start, i))
            // Set to 1 for the row whose short day name matches selectedDay, so that row starts
            // out marked.
            var selectedDayMatchesDay = 0
            if (isSelectedDayMatchesDay(dayName)) {
                selectedDayMatchesDay = 1
            }

            // Days that have a totals entry use the formatted seconds. All other days fall through
            // to the zero text below.
            if (timesDataMap.containsKey(dayName)) {
                val totalsForTheDay = timesDataMap[dayName]
                totalsForTheDay?.let {
                    var totalTimeForTheDay = it
                    val formattedTimeString = DateTimeHelper.convertSecondsToReadableFormat(totalTimeForTheDay, timesheetFormat)
                    val timesheetDay = TimesheetDay(dayName, dayDate, dateTimeHelper.addDays(start, i), formattedTimeString, selectedDayMatchesDay)
                    synchronized(this) {
                        timesheetDaysArray.add(timesheetDay)
                    }
                }
                i++
                continue
            }

            val formattedTimeString = zeroTimeSpentDisplayText
            val timesheetDay = TimesheetDay(dayName, dayDate, dateTimeHelper.addDays(start, i), formattedTimeString, selectedDayMatchesDay)
            synchronized(this) {
                timesheetDaysArray.add(timesheetDay)
            }
            i++
        }
    }

    private fun isSelectedDayMatchesDay(dayName: String): Boolean {
        val selectedDay = dateTimeHelper.shortDayName(selectedDay).uppercase(Locale.getDefault())
        return selectedDay == dayName
    }

    /**
     * Matches totals to days by position: entry i is credited to daysArray[i]. An entry that fails
     * to parse is skipped, and the other days still fill in.
     */
    private fun createTimesDataMapFromJson(mapData: JSONArray) {
        synchronized(this) {
            totalWorkSeconds = 0
            var i = 0
            val k = mapData.length()
            while (i < k) {
                try {
                    // For example, totals of 3600, 0 and 1800 give totalWorkSeconds of 5400 and
                    // map the first three labels to those values.
                    val activityTime = mapData.getLong(i)
                    totalWorkSeconds += activityTime
                    val dayName = this.daysArray[i]
                    timesDataMap.put(dayName, activityTime)
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
                i++
            }
        }
    }

    private fun clearArraysAndFields() {
        if (!timesheetDaysArray.isEmpty()) {
            timesheetDaysArray.clear()
        }
    }

    fun onNavigationBackButtonClicked() {
        eventBusService.postNewEvent(EventBusEventType.ON_TIMESHEET_NAVIGATE_BACK)
    }

    fun registerEventBus(fragment: GenericFragment) {
        if (!eventBusService.isRegisteredToObject(fragment)) {
            eventBusService.registerEvents(fragment)
        }

        eventBusService.postNewEvent(
            MixpanelEvent(eventKey = "View Timesheet > View Weekly Timesheet")
        )
    }

    fun unRegisterEventBus(fragment: GenericFragment) {
        eventBusService.unRegisterEvents(fragment)
    }

    /**
     * With no rows, the container holds a single LoadingPresenter whose listener does nothing.
     * Otherwise it holds one TimesheetCellPresenter per row, in week order.
     */
    private fun getPresenterContainer(): PresenterContainer {
        val presenters = arrayListOf<Any>()
        if (!timesheetDaysArray.isEmpty()) {
            timesheetDaysArray.forEach {
                presenters.add(TimesheetCellPresenter(it, this))
            }
        } else {
            val listener = LoadingPresenter.LoadListener { }
            presenters.add(LoadingPresenter(listener))
        }

        return  PresenterContainer(presenters)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only constructor arguments are written, and createFromParcel must read them back in this
     * same order. selectedDay, fetched rows, the UI and services are rebuilt or reset, so setUI
     * and loadData are needed again.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(powerUpArray, flags)
        parcel.writeParcelable(person, flags)
        parcel.writeSerializable(customDay)
        parcel.writeInt(if (socketStatus) 1 else 0)
        parcel.writeString(callingFragmentFlag)
    }

    companion object CREATOR : Parcelable.Creator<TimesheetPresenter> {
        override fun createFromParcel(parcel: Parcel): TimesheetPresenter {
            val powerUpArray = parcel.readParcelable<PowerUpArray?>(
                TimesheetPresenter::class.java.classLoader
            )
            val person = parcel.readParcelable<Person?>(
                TimesheetPresenter::class.java.classLoader
            )
            // A null customDay restores as null, so the rebuilt presenter anchors on the current
            // date rather than on the week that was shown.
            val customDay = parcel.readSerializable() as Date?
            // A Context cannot be parceled, so the restored presenter takes the application's.
            val context = Parse.getApplicationContext()
            val socketStatus = parcel.readInt() != 0

            // powerUpArray and callingFragmentFlag must be non-null in the parcel, or the !!
            // throws.
            return TimesheetPresenter(
                powerUpArray!!,
                person,
                customDay,
                context,
                socketStatus,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<TimesheetPresenter?> {
            return arrayOfNulls(size)
        }
    }
}
