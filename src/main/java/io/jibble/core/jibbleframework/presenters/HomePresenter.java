/*
 * Drives the home screen: it loads the current person, activities and clients, requests a
 * team-member report, and turns the report into pie-chart and weekly bar-chart data for HomeUI. It
 * also shows the last in/out entry and runs a resume/stop widget. That widget builds a new
 * clock-in or clock-out time entry, validates it against the last entry, and then either saves it
 * or hands it to a confirmation screen. Nearly all state lives in fields that asynchronous service
 * callbacks fill in. DispatchGroup blocks order the work: person, activities and clients first,
 * then the report and the recent-entry loads. Callers must set UI before loadData and call
 * onCreate so event-bus subscriptions reach the presenter.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.parse.ParseException;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.R;
import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.DateRangeType;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.MixpanelEvent;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PersonActivityMapping;
import io.jibble.core.jibbleframework.domain.PersonClientMapping;
import io.jibble.core.jibbleframework.domain.PieEntryData;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.ScreenTypes;
import io.jibble.core.jibbleframework.domain.SocketTimeEntryEvent;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.helpers.DateTimeHelper;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;
import io.jibble.core.jibbleframework.interfaces.HomeUI;
import io.jibble.core.jibbleframework.service.ActivityService;
import io.jibble.core.jibbleframework.service.ClientService;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.ContextStorageService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.LoadFromResourcesService;
import io.jibble.core.jibbleframework.service.OfflineService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.ReportService;
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader;
import io.jibble.core.jibbleframework.service.TimeEntryService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Every step reports through the HomeUI field, so setUI must run before loadData, the button
 * handlers or any event-bus delivery.
 */
public class HomePresenter implements Parcelable {

    /**
     * Pattern for summaryFromDate and summaryToDate, which are passed straight to the report
     * request and the title formatter.
     */
    private static final String FROM_TO_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * RESUMED means the last entry is a clock-in and the elapsed timer is running, so the button
     * stops. STOPPED means the button resumes by creating a new clock-in.
     */
    private enum RecentActivityStates {
        RESUMED, STOPPED
    }


    /**
     * Most recent entry for the person, from findLastTimeEntry or from a socket event. Its action
     * picks the widget state, and validate compares new entries against it.
     */
    private TimeEntry lastTimeEntry;
    /**
     * Latest clock-in entry for the person. Resume copies its activity, client, location and
     * notes, and the resume and "Last out" texts show its activity and client.
     */
    private TimeEntry previousInTimeEntry;
    private Person person;
    private User user;

    /**
     * Set in onDateFrameOptionSelected and true only for week ranges; when false,
     * parseTimesBarChart hides the weekly holder instead of building bars.
     */
    private boolean isTimesBarChartVisible = true;

    /**
     * Action 1 is a clock-in; this file labels it "IN" and treats action 2 as out. The new entry's
     * person comes from the source entry, or from the presenter's person when there is no source,
     * so person must already be loaded.
     */
    private TimeEntry createNewClockInTimeEntryFromExisting(TimeEntry timeEntryToDuplicate) {
        TimeEntry newTimeEntry;
        if (timeEntryToDuplicate != null) {
            newTimeEntry = timeEntryService.newInstance(1, timeEntryToDuplicate.getPerson());

            // The client is copied only together with an activity, so a source entry with a client
            // but no activity produces an entry with neither.
            if (timeEntryToDuplicate.getActivity() != null) {
                newTimeEntry.setActivity(timeEntryToDuplicate.getActivity());
                newTimeEntry.setClient(timeEntryToDuplicate.getClient());
            } else {
                newTimeEntry.setActivity(null);
                newTimeEntry.setClient(null);
            }

            newTimeEntry.setLocation(timeEntryToDuplicate.getLocation());
            // Meta depends on the offline-mode flag as it stands at creation time.
            newTimeEntry.setMeta(timeEntryService.getTimeEntryMeta(context, parseCache.getOfflineModeEnabled(context)));
            if (timeEntryToDuplicate.getNotes() != null) {
                newTimeEntry.setNotes(timeEntryToDuplicate.getNotes());
            }
        } else {
            newTimeEntry = timeEntryService.newInstance(1, person);
            newTimeEntry.setMeta(timeEntryService.getTimeEntryMeta(context, parseCache.getOfflineModeEnabled(context)));
        }

        return newTimeEntry;
    }

    /**
     * A clock-out carries no activity, client, location or notes; only person, action and meta are
     * set.
     */
    private TimeEntry createNewClockOutTimeEntryFromExisting(Person person) {
        TimeEntry timeEntry = timeEntryService.newInstance(2, person);
        timeEntry.setMeta(timeEntryService.getTimeEntryMeta(context, parseCache.getOfflineModeEnabled(context)));
        return timeEntry;
    }


    private static final String TAG = HomePresenter.class.getSimpleName();

    public ClientService clientService = new ClientService();
    public UserService userService = new UserService();
    public PersonService personService = new PersonService();
    public CompanyService companyService = new CompanyService();
    public ActivityService activityService = new ActivityService();
    public OfflineService offlineService = new OfflineService();
    public ReportService reportService = new ReportService();
    public LoadFromResourcesService loadResourcesService = new LoadFromResourcesService();
    public ContextStorageService contextStorageService = new ContextStorageService();
    public Gson gson = new GsonBuilder().serializeNulls().create();
    public UserDefaults userDefaults = new UserDefaults();
    public TimeEntryService timeEntryService = new TimeEntryService();
    public TimeEntryImageUploader snapUploader = new TimeEntryImageUploader();
    public ConnectionService connectionService = new ConnectionService();
    public EventBusService eventBusService = new EventBusService();
    public ParseCache parseCache = new ParseCache();

    /**
     * Set through setUI; every presenter method that updates the screen dereferences it without a
     * null check.
     */
    public HomeUI UI;
    private Context context;
    /**
     * Filled by loadActivities, which substitutes an empty list for a null result.
     * createActivityMap and isActivityDeleted iterate it.
     */
    private List<Activity> activityList;

    /**
     * Controls whether the summary pie chart is shown and, with the mobile-restriction policy,
     * whether the recent-activity widget is shown.
     */
    private boolean activityPowerUpEnabled = false;

    /**
     * The policy flags are copied from powerUpArray in findPowerUps. This one is reset to false on
     * every call, so a null powerUpArray leaves action-log viewing unrestricted.
     */
    private boolean policiesPowerupRestrictActionLogViewing = false;
    private boolean policiesPowerUpForceLocation;
    private boolean policiesPowerUpForceActivities;
    public boolean policiesPowerupForceSelfies;
    private boolean policiesPowerupRestrictMobileJibbles = false;
    private boolean policiesPowerUpForceInOutOrder;

    /**
     * Both dates use FROM_TO_DATE_FORMAT and are rewritten by setDateFrame on each loadData.
     */
    private String summaryFromDate, summaryToDate;
    private String timesheetFormat;
    /**
     * Text that DateTimeHelper produces for zero time in the current format.
     * createTimesYValueEntry compares formatted durations against it to spot empty days.
     */
    private String zeroTimeSpentDisplayText;


    /**
     * Maps activity object id to Activity. It is rebuilt after each successful dashboard load and
     * supplies pie-slice names and colours.
     */
    private Map<String, Activity> activityMap;
    /**
     * Both mapping lists are rebuilt in cache callbacks, and only entry 0 is read; it maps person
     * id to that person's allowed activity or client ids.
     */
    public List<Map<String, PersonActivityMapping>> personActivityMappingList;
    public List<Map<String, PersonClientMapping>> personClientMappingList;

    /**
     * Non-null only while the elapsed-time display is ticking; stopTimer cancels it and sets it
     * back to null.
     */
    private CountDownTimer countDownTimer;

    /**
     * Fixed at construction and passed unchanged to every service call that takes it.
     */
    private boolean socketStatus;

    private PowerUpArray powerUpArray;


    /**
     * Starts as STOPPED, so a click before loading finishes takes the resume path.
     */
    private RecentActivityStates recentActivityButtonState = RecentActivityStates.STOPPED;

    /**
     * start and end record the range ends that the date helpers compute. All of those helpers
     * mutate the shared calendar, so their call order matters.
     */
    private Date start;
    private Date end;
    private Calendar calendar;

    /**
     * Last error reported by the person, activity or client loaders. It is cleared at the start of
     * each dashboard fetch, so only failures from that round trigger the retry bar.
     */
    private ParseException parseException;

    /**
     * Rebuilds a presenter from a Parcel through the private Parcel constructor.
     */
    public static final Creator<HomePresenter> CREATOR = new Creator<HomePresenter>() {
        @Override
        public HomePresenter createFromParcel(Parcel in) {
            return new HomePresenter(in);
        }

        @Override
        public HomePresenter[] newArray(int size) {
            return new HomePresenter[size];
        }
    };


    /**
     * Number of per-day values that createTimesBarChartDataMapFromJson reads from the report
     * totals.
     */
    private static final int TOTAL_WEEK_DAYS = 7;
    /**
     * Only this array's length is read, in getLastDayOfWeek, to step six days from the week start.
     */
    private static final String[] DAYS_OF_THE_WEEK = new String[TOTAL_WEEK_DAYS];
    /**
     * Maps a company first-weekday value of 1..7 to Calendar constants starting at Monday, so 1
     * gives MONDAY and 7 gives SUNDAY.
     */
    private static final int[] CALENDAR_WEEKDAYS = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Added to the bar chart's axis maximum. It starts at 20000, and fetchTimeSheetDisplaySettings
     * raises it to 30000 for the two longer formats; nothing lowers it again.
     */
    private int barChartOffsetValue = 20000;
    /**
     * Index into DateRangeType.values() and into the resource title and option arrays, so the
     * three orders must line up.
     */
    private int currentSummaryOptionIndex = 0;

    /**
     * Maps weekday label to seconds from the report totals; rebuilt for each bar chart.
     */
    private Map<String, Long> timesBarChartDataMap;
    /**
     * Maps activity id, or "_other", to summed seconds; rebuilt in parseSummaryPieChart.
     */
    private Map<String, Long> summaryPieChartDataMap;

    /**
     * Scratch map from weekday number 1..7 to label. setDaysOfTheWeek refills it and then empties
     * it on each call.
     */
    private SparseArray<String> weekDaysSparseArr = new SparseArray<String>();

    /**
     * Seven weekday labels, stored in reverse of the company's week order after setDaysOfTheWeek.
     */
    private String[] xValues = new String[7];

    /**
     * Sum of the report's daily totals, kept so the pie chart can restore "Total Time" when its
     * selection clears.
     */
    private long totalWorkSeconds = 0;


    /**
     * Sets the shared TabBarPresenter target to ACTION_LOG; the two confirmation-screen helpers
     * later switch it to HOME.
     */
    public HomePresenter(PowerUpArray powerUpArray, Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.powerUpArray = powerUpArray;

        TabBarPresenter.directionScreenAfterTimeEntrySaved = ScreenTypes.ACTION_LOG;
    }


    private HomePresenter(Parcel in) {
    }



    /**
     * A nested JSON object is walked recursively. Otherwise the key's text before the first ":" is
     * treated as an activity id and its seconds are added to that id, or to "_other" when the
     * activity is no longer in activityList. Example: "a1:c1"=600 and "a1:c2"=300 give a1 = 900; a
     * key for a removed activity adds its value to "_other".
     */
    private void appendChartDataToMap(JSONObject reportArray, String key) throws JSONException {

        if (reportArray.get(key) instanceof JSONObject) {
            createSummaryPieChartDataMapFromJson(reportArray.getJSONObject(key));
        } else {
            String keyName = key.split(":")[0];

            if (!isActivityDeleted(keyName)) {

                if (!summaryPieChartDataMap.containsKey(keyName)) {
                    summaryPieChartDataMap.put(keyName, reportArray.getLong(key));
                } else {
                    summaryPieChartDataMap.put(keyName, summaryPieChartDataMap.get(keyName) + reportArray.getLong(key));
                }
            } else {
                if (!summaryPieChartDataMap.containsKey("_other")) {
                    summaryPieChartDataMap.put("_other", reportArray.getLong(key));
                } else {
                    summaryPieChartDataMap.put("_other", summaryPieChartDataMap.get("_other") + reportArray.getLong(key));
                }
            }
        }
    }

    /**
     * Decides whether resume may keep the previous activity. It returns true when no mappings are
     * loaded, there is no previous clock-in, the user is admin or owner, or the previous entry had
     * no activity; otherwise the person's mapping must list that activity id.
     * personActivityMappingList must already be set by the cache fetch.
     */
    private boolean checkPreviousActivityEnabled() {
        //if they don't have activities ENABLED, see if they're a member
        if (personActivityMappingList.isEmpty() || previousInTimeEntry == null) {
            return true;
        } else if (userService.getCurrentUser().isAdminOrOwner()) {
            return true;
        }

        if (previousInTimeEntry.getActivity() == null) {
            //didn't have an activity before
            return true;
        } else {
            ParseObject previousActivity = previousInTimeEntry.getActivity();
            // Each add in fetchPersonActivityMappingLocalCache inserts the same map object, so
            // entry 0 holds the mappings for every person id.
            PersonActivityMapping activityMapping = personActivityMappingList.get(0).get(person.getObjectId());

            if (activityMapping != null && activityMapping.getActivityIdsList().contains(previousActivity.getObjectId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same decision as checkPreviousActivityEnabled, applied to the previous entry's client and
     * the person's allowed client ids; a missing mapping for the person returns false.
     */
    private boolean checkPreviousClientEnabled() {
        //if they don't have clients ENABLED, see if they're a member
        if (personClientMappingList.isEmpty()) {
            return true;
        } else if (previousInTimeEntry == null) {
            return true;
        } else if (userService.getCurrentUser().isAdminOrOwner()) {
            return true;
        }

        if (previousInTimeEntry.getClient() == null) {
            //didn't have a client before
            return true;
        } else {
            ParseObject previousActivity = previousInTimeEntry.getClient();
            PersonClientMapping activityMapping = personClientMappingList.get(0).get(person.getObjectId());

            return activityMapping != null && activityMapping.getClientIdsList().contains(previousActivity.getObjectId());
        }
    }

    /**
     * Only members are affected; the list is hidden for them when the restrict-action-log policy
     * is on, and admins and owners always see it.
     */
    private void checkVisibilityOfWhoIsInOutList() {
        if (userService.getCurrentUser().isMember() && policiesPowerupRestrictActionLogViewing) {
            UI.hideWhoIsInOutList();
        } else {
            UI.showWhoIsInOutList();
        }
    }

    /**
     * Built into a new map and then assigned, so readers never see a half-filled map; if two
     * activities share an id, the later one wins.
     */
    private void createActivityMap() {
        Map<String, Activity> activityMap = new HashMap<>();
        for (Activity a : activityList) {
            activityMap.put(a.getObjectId(), a);
        }
        this.activityMap = activityMap;
    }

    /**
     * Java evaluates array initialisers left to right, so the first-day call moves the shared
     * calendar before the last-day call reads it; the same holds for the three helpers below.
     */
    private String[] createDateFrameForLastMonth() {
        return new String[]{getFirstDayOfMonth(DateRangeType.LAST_MONTH), getLastDayOfMonth()};
    }

    private String[] createDateFrameForLastWeek() {
        return new String[]{getFirstDayOfWeek(DateRangeType.LAST_WEEK), getLastDayOfWeek()};
    }

    private String[] createDateFrameForThisMonth() {
        return new String[]{getFirstDayOfMonth(DateRangeType.THIS_MONTH), getLastDayOfMonth()};
    }

    private String[] createDateFrameForThisWeek() {
        return new String[]{getFirstDayOfWeek(DateRangeType.THIS_WEEK), getLastDayOfWeek()};
    }

    /**
     * The icon data set comes first and the value data set second; both share a bar width of 0.7
     * x-units.
     */
    private BarData createMultipleDataSetBarData(List<BarEntry> yValues, List<BarEntry> iconValues, List<Integer> colorsList) {
        BarDataSet barDataSetIcon = createTimesBarChartIconDataSet(iconValues);
        BarDataSet barDataSetYValues = createTimesBarChartYValuesDataSet(yValues, colorsList);

        BarData barData = new BarData(barDataSetIcon, barDataSetYValues);
        barData.setBarWidth(0.7f);

        return barData;
    }

    /**
     * Builds one slice per map entry. "_other" gets a fixed grey and the label "Other". A known
     * activity with a colour gets its name, colour and formatted duration. Any other id still adds
     * a slice, but with no label, no data and no colour added to colorsList.
     */
    private PieData createSummaryPieChartData() {

        List<PieEntry> summaryBarChartData = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (Map.Entry<String, Long> summaryPieChartData : summaryPieChartDataMap.entrySet()) {
            String activityId = summaryPieChartData.getKey();
            Long duration = summaryPieChartData.getValue();

            PieEntry pieEntry = new PieEntry(duration);
            String readableFormatDuration = DateTimeHelper.convertSecondsToReadableFormat(duration, timesheetFormat);

            if (activityId.equals("_other")) {
                colorsList.add(Color.parseColor("#5e697f"));
                pieEntry.setLabel("Other");
                pieEntry.setData(new PieEntryData("#5e697f", readableFormatDuration));
            } else {
                if (activityMap.get(activityId) != null && activityMap.get(activityId).getColor() != null) {
                    colorsList.add(Color.parseColor(activityMap.get(activityId).getColor()));
                    pieEntry.setLabel(activityMap.get(activityId).getName());
                    pieEntry.setData(new PieEntryData(activityMap.get(activityId).getColor(), readableFormatDuration));
                }
            }

            summaryBarChartData.add(pieEntry);
        }
        PieDataSet pieDataSet = createSummaryPieChartDataSet(summaryBarChartData, colorsList);
        return new PieData(pieDataSet);
    }

    /**
     * A null object is skipped. A JSONException stops the walk over this object only, with the
     * entries added so far kept.
     */
    private void createSummaryPieChartDataMapFromJson(JSONObject reportArray) {

        if (reportArray != null) {
            try {
                Iterator<String> iterator = reportArray.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    appendChartDataToMap(reportArray, key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values are not drawn on the slices; labels and durations come from each entry's PieEntryData
     * when a slice is selected.
     */
    private PieDataSet createSummaryPieChartDataSet(List<PieEntry> summaryBarChartData, List<Integer> colorsList) {

        PieDataSet pieDataSet = new PieDataSet(summaryBarChartData, "");
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setDrawValues(false);
        pieDataSet.setColors(colorsList);

        return pieDataSet;
    }

    /**
     * Iterates the reversed xValues but gives bar i the x position length - i - 1, which undoes
     * the reversal. With a Monday start, xValues[0] is "Sun" and becomes x = 6, and "Mon" at i = 6
     * becomes x = 0.
     */
    private BarData createTimesBarChartData() {

        List<BarEntry> yValues = new ArrayList<>();
        List<BarEntry> iconValues = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();


        UI.initBarChartXAxisVisual(xValues);
        UI.initBarChartYAxisVisual();

        for (int i = 0; i < xValues.length; i++) {
            String weekDay = xValues[i];
            BarEntry timesYValueEntry = createTimesYValueEntry(xValues.length - i - 1, weekDay);
            yValues.add(timesYValueEntry);

            // At most one icon is added, for today's label, and only in the this-week range.
            if (isDayIndicatorVisible(weekDay)) {
                Drawable drawable = contextStorageService.getDrawable(R.drawable.bar_chart_day_indicator, context);
                // A y of -1 places the day-indicator drawable below the baseline of the value
                // bars.
                iconValues.add(new BarEntry(i * 1f, -1f, drawable));
            }

            colorsList.add(Color.parseColor("#5e697f"));
        }

        return createMultipleDataSetBarData(yValues, iconValues, colorsList);
    }

    /**
     * Pairs report position i with label xValues[i], which is in reversed week order. If the array
     * holds fewer than seven values, getLong throws for the missing index; that day is skipped and
     * later drawn as a zero bar.
     */
    private void createTimesBarChartDataMapFromJson(JSONArray report) {
        for (int i = 0; i < TOTAL_WEEK_DAYS; i++) {
            try {
                timesBarChartDataMap.put(xValues[i], report.getLong(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bars are transparent and value text is blank, so only the drawable, shifted 45 units left,
     * is visible.
     */
    private BarDataSet createTimesBarChartIconDataSet(List<BarEntry> iconValues) {
        BarDataSet barDataSetIcon = new BarDataSet(iconValues, "");
        barDataSetIcon.setColor(Color.TRANSPARENT);
        barDataSetIcon.setIconsOffset(new MPPointF(-45, 0));
        barDataSetIcon.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> "");
        return barDataSetIcon;
    }

    /**
     * The value label is the entry's data object, which is the readable duration or zero text set
     * in createTimesYValueEntry.
     */
    private BarDataSet createTimesBarChartYValuesDataSet(List<BarEntry> yValues, List<Integer> colorsList) {
        BarDataSet barDataSetYValues = new BarDataSet(yValues, "");

        barDataSetYValues.setColors(colorsList);
        barDataSetYValues.setValueTextSize(16f);
        barDataSetYValues.setValueTypeface(Typeface.SANS_SERIF);
        barDataSetYValues.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> entry.getData().toString());
        return barDataSetYValues;
    }

    /**
     * The bar height is the day's seconds, but a day whose text equals the zero text or that has
     * under 60 seconds is drawn at height 500 with its own label. Example: 30 s gives height 500,
     * labelled with whatever 30 s formats to; 7200 s keeps height 7200; a label absent from the
     * map gives 500 with the zero text.
     */
    private BarEntry createTimesYValueEntry(int index, String weekDay) {

        if (timesBarChartDataMap.containsKey(weekDay)) {
            Long workSeconds = timesBarChartDataMap.get(weekDay);
            String readableFormatTimer = DateTimeHelper.convertSecondsToReadableFormat(workSeconds, timesheetFormat);

            if (readableFormatTimer.equals(zeroTimeSpentDisplayText) || workSeconds < 60) {
                workSeconds = 500L;
            }

            return new BarEntry(index * 1f, workSeconds, readableFormatTimer);
        } else {
            return new BarEntry(index * 1f, 500, zeroTimeSpentDisplayText);
        }

    }

    /**
     * Indexes 0 and 1 add a heading line from resources above the date range; any other index gets
     * only the range.
     */
    private String createWeeklyTimeSheetTitle() {
        String title = "";

        if (currentSummaryOptionIndex == 0) {
            title += contextStorageService.getString(R.string.times_barchart_title, context) + "\n";
        } else if (currentSummaryOptionIndex == 1) {
            title += contextStorageService.getString(R.string.times_barchart_title_last_week, context) + "\n";
        }
        title += DateTimeHelper.createReadableDateRangeFromDateString(summaryFromDate, summaryToDate, FROM_TO_DATE_FORMAT);

        return title;
    }

    /**
     * A null entry hides the panel. Action 1 shows the "IN" details; any other action shows the
     * "Last out" details.
     */
    private void displayLastInOutInfo(TimeEntry timeEntry) {
        if (timeEntry == null) {
            // User hasn't clocked in or out before, so hide prev jibble info
            UI.hidePrevJibble();
            return;
        }

        if (timeEntry.getAction() == 1) {
            showPrevJibbleIn(timeEntry);
        } else {
            showPrevJibbleOut(timeEntry);
        }
    }

    /**
     * Enters the group before the asynchronous cache read and leaves in both callback branches. An
     * error or empty result leaves an empty list, which makes checkPreviousActivityEnabled return
     * true.
     */
    private void fetchPersonActivityMappingLocalCache(DispatchGroup group) {
        group.enter();
        offlineService.fetchPersonActivityMappingListFromCache(context, (objects, e) -> {
            personActivityMappingList = new ArrayList<>();
            if (e == null && objects != null && !objects.isEmpty()) {
                Map<String, PersonActivityMapping> map = new HashMap<>();
                for (PersonActivityMapping personActivityMapping : objects) {
                    if (personActivityMapping.getPersonId() != null) {
                        map.put(personActivityMapping.getPersonId(), personActivityMapping);
                        // Inside the lambda, this is the presenter, so the lock is the presenter
                        // instance.
                        synchronized (this) {
                            personActivityMappingList.add(map);
                        }
                    }
                }

                group.leave();
            } else {
                group.leave();
            }
        });
    }

    /**
     * Client counterpart of fetchPersonActivityMappingLocalCache, with the same enter/leave
     * pairing and the same empty-list result on error or no data.
     */
    private void fetchPersonClientMappingLocalCache(DispatchGroup group) {
        group.enter();
        offlineService.fetchPersonClientMappingListFromCache(context, (objects, e) -> {
            personClientMappingList = new ArrayList<>();
            if (e == null && objects != null && !objects.isEmpty()) {
                Map<String, PersonClientMapping> map = new HashMap<>();
                for (PersonClientMapping personClientMapping : objects) {
                    if (personClientMapping.getPersonId() != null) {
                        map.put(personClientMapping.getPersonId(), personClientMapping);
                        synchronized (this) {
                            personClientMappingList.add(map);
                        }
                    }
                }

                group.leave();
            } else {
                group.leave();
            }
        });
    }

    /**
     * Picks the zero text and bar offset for the user's timesheet format, then stores the format
     * in UserDefaults. An unrecognised format keeps the previous zero text and offset but is still
     * stored.
     */
    private void fetchTimeSheetDisplaySettings(User user) {
        timesheetFormat = user.getTimeSheetTimeFormat();

        // A null or empty format sets "0:00" and returns before storing anything, so
        // timesheetFormat stays null or empty for later formatting calls.
        if (timesheetFormat == null || timesheetFormat.length() == 0) {
            zeroTimeSpentDisplayText = "0:00";
            return;
        } else if (timesheetFormat.equals("h:mm")) {
            zeroTimeSpentDisplayText = "0:00";
        } else if (timesheetFormat.equals("h.00")) {
            zeroTimeSpentDisplayText = "0.00";
        } else if (timesheetFormat.equals("h.0000")) {
            barChartOffsetValue = 30000;
            zeroTimeSpentDisplayText = "0.0000";
        } else if (timesheetFormat.equals("h:mm:ss")) {
            barChartOffsetValue = 30000;
            zeroTimeSpentDisplayText = "0:00:00";
        }

        userDefaults.setUserTimesheetFormat(timesheetFormat, context);
    }

    /**
     * Copies every policy flag from powerUpArray and then applies the forced settings. When
     * powerUpArray is null, only the restrict flag is reset, and the other flags keep their
     * earlier values.
     */
    private void findPowerUps() {

        policiesPowerupRestrictActionLogViewing = false;
        if (powerUpArray == null) {
            return;
        }


        policiesPowerupRestrictActionLogViewing = powerUpArray.isPoliciesPowerupRestrictActionLogViewing();
        activityPowerUpEnabled = powerUpArray.isActivityPowerUpEnabled();
        policiesPowerupForceSelfies = powerUpArray.isPoliciesPowerupForceSelfies();
        policiesPowerUpForceLocation = powerUpArray.isPoliciesPowerupForceLocation();
        policiesPowerUpForceActivities = powerUpArray.isPoliciesPowerUpForceActivities();
        policiesPowerupRestrictMobileJibbles = powerUpArray.isPoliciesPowerupRestrictMobileJibbles();
        policiesPowerUpForceInOutOrder = powerUpArray.isPoliciesPowerupForceInOutOrder();

        setSettingsSwitchStatesBasedOnPolicies();

    }

    /**
     * Only on API levels up to M: compares the adjusted calendar's week of year with that of a
     * fresh default-locale calendar and moves the adjusted one a week toward it. Example: week 14
     * against 15 adds one week; 16 against 15 subtracts one.
     */
    private void fixCalendarWeekForAndroidApiM() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {


            Calendar shouldBeWeekOfYear = Calendar.getInstance(Locale.getDefault());
            int calendarWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
            int shouldBeWeekOfYearInt = shouldBeWeekOfYear.get(Calendar.WEEK_OF_YEAR);

            if (calendarWeekOfYear < shouldBeWeekOfYearInt) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            } else if (calendarWeekOfYear > shouldBeWeekOfYearInt) {
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
            }


        }
    }

    /**
     * Each part removes every ":" from the text built so far and then appends its own part.
     * Example: "IN: " with activity Design and client Site gives "IN for Design: ", then "IN for
     * Design " + "(Site): ", which is "IN for Design (Site): ".
     */
    private String formatDetailsInOutString(String detailsInOutString, TimeEntry timeEntry) {
        if (timeEntry.getActivity() != null && timeEntry.getActivity().has("name") && timeEntry.getActivity().getName() != null) {
            detailsInOutString = detailsInOutString.replace(":", "") + formatActivityInOutString(timeEntry);
        }
        if (timeEntry.getClient() != null && timeEntry.getClient().has("name") && timeEntry.getClient().getName() != null) {
            detailsInOutString = detailsInOutString.replace(":", "") + formatClientInOutString(timeEntry);
        }
        return detailsInOutString;
    }

    private String formatActivityInOutString(TimeEntry timeEntry) {
        return "for " + timeEntry.getActivity().getName() + ": ";
    }

    private String formatClientInOutString(TimeEntry timeEntry) {
        return "(" + timeEntry.getClient().getName() + "): ";
    }

    /**
     * The day is set to 1 before stepping back a month, so LAST_MONTH yields the first of the
     * previous month; the calendar is left there for getLastDayOfMonth.
     */
    private String getFirstDayOfMonth(DateRangeType dateRangeType) {

        if (dateRangeType == DateRangeType.THIS_MONTH) {
            calendar.set(Calendar.DATE, 1);
            start = calendar.getTime();
            return DateTimeHelper.dateToString(start, FROM_TO_DATE_FORMAT);
        } else {
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, -1);
            start = calendar.getTime();
            return DateTimeHelper.dateToString(start, FROM_TO_DATE_FORMAT);
        }

    }

    /**
     * Moves the calendar to the company's first weekday in the current week; for LAST_WEEK it then
     * steps back one week after the API-level adjustment.
     */
    private String getFirstDayOfWeek(DateRangeType dateRangeType) {

        if (dateRangeType == DateRangeType.THIS_WEEK) {

            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            fixCalendarWeekForAndroidApiM();
            start = calendar.getTime();
            return DateTimeHelper.dateToString(start, FROM_TO_DATE_FORMAT);

        } else {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            fixCalendarWeekForAndroidApiM();
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
            start = calendar.getTime();
            return DateTimeHelper.dateToString(start, FROM_TO_DATE_FORMAT);
        }
    }

    /**
     * Uses the actual maximum of the month the calendar is now in, so after
     * getFirstDayOfMonth(LAST_MONTH) it returns the previous month's last day.
     */
    private String getLastDayOfMonth() {
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        end = calendar.getTime();
        return DateTimeHelper.dateToString(end, FROM_TO_DATE_FORMAT);
    }

    /**
     * Adds six days to the start the calendar holds, so a week starting Monday ends on Sunday.
     */
    private String getLastDayOfWeek() {

        calendar.add(Calendar.DATE, DAYS_OF_THE_WEEK.length - 1);
        end = calendar.getTime();
        return DateTimeHelper.dateToString(end, FROM_TO_DATE_FORMAT);
    }

    /**
     * A fresh calendar on every setDateFrame, so earlier range calculations never carry over. A
     * first-weekday value of 0 means Monday; 1..7 index CALENDAR_WEEKDAYS, and values outside 0..7
     * would overrun the array.
     */
    private void initializeCalendar() {
        calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // Only the first company in the current company array is consulted.
        int firstDayOfWeek = companyService.getCurrentCompanyArray().get(0).getFirstWeekday();
        if (firstDayOfWeek != 0) {
            calendar.setFirstDayOfWeek(CALENDAR_WEEKDAYS[firstDayOfWeek - 1]);
        } else { //default
            calendar.setFirstDayOfWeek(CALENDAR_WEEKDAYS[0]);
        }
    }

    /**
     * "_other" never counts as deleted; any other id counts as deleted unless some activity in
     * activityList has that object id.
     */
    private boolean isActivityDeleted(String activityId) {
        boolean isDeleted = true;

        if (activityId.equals("_other")) {
            return false;
        }

        for (Activity activity : activityList) {
            if (activity.getObjectId().equals(activityId)) {
                isDeleted = false;
            }
        }
        return isDeleted;
    }

    /**
     * True only in the THIS_WEEK range and only for the label that equals today's "EE" string from
     * DateTimeHelper.
     */
    private boolean isDayIndicatorVisible(String day) {
        String today = DateTimeHelper.getToday("EE");
        DateRangeType dateRangeType = DateRangeType.values()[currentSummaryOptionIndex];

        return today.equals(day) && dateRangeType == DateRangeType.THIS_WEEK;
    }

    /**
     * Records any error for the group's notify block, and stores the result or an empty list so
     * later loops never meet null.
     */
    private void loadActivities(DispatchGroup group) {
        group.enter();
        activityService.getActivityList(companyService.getCurrentCompanyArray(), (objects, e) -> {
            if (e != null) {
                this.parseException = e;
            }
            activityList = (objects == null) ? new ArrayList<>() : objects;
            group.leave();
        }, false, socketStatus, context);
    }

    /**
     * The client list itself is not kept here; only an error is recorded.
     */
    private void loadClients(DispatchGroup group) {
        group.enter();
        clientService.getClientList(companyService.getCurrentCompanyArray(), (objects, e) -> {
            if (e != null) {
                this.parseException = e;
            }
            group.leave();
        }, false, socketStatus, context);
    }

    private void loadCompanyName() {
        List<Company> companyList = companyService.getCurrentCompanyArray();
        // Only shown for a single company; the name's first letter is capitalized.
        if (companyList != null && companyList.size() == 1) {
            String companyName = companyList.get(0).getName();
            // A one-character name is shown as it is, without changing its case.
            if (companyName.length() > 1) {
                companyName = companyName.substring(0, 1).toUpperCase() + companyName.substring(1);
            }
            UI.showCompanyName(companyName);
        }
    }

    private void loadDataFromCache(DispatchGroup group) {
        fetchPersonActivityMappingLocalCache(group);
        fetchPersonClientMappingLocalCache(group);
    }

    /**
     * Runs after person is loaded, since loadPreviousInActionEntry skips a null person. Once the
     * entered loads and both cache reads leave, it shows the last in/out panel and the
     * recent-activity widget.
     */
    private void loadLastAndPrevInTimeEntriesWithGroup() {
        DispatchGroup group = new DispatchGroup();
        loadPreviousInActionEntry(group);
        loadLastTimeEntry(group);
        loadDataFromCache(group);
        group.notify(() -> {
            displayLastInOutInfo(lastTimeEntry);
            loadRecentActivityWidget(previousInTimeEntry);
        });

    }

    /**
     * Keeps the previous lastTimeEntry when the query returns nothing, and leaves the group either
     * way.
     */
    private void loadLastTimeEntry(DispatchGroup group) {
        group.enter();
        timeEntryService.findLastTimeEntry(person, socketStatus, context, (List<TimeEntry> timeEntries, ParseException e) -> {
            if (timeEntries != null && timeEntries.size() != 0) {
                lastTimeEntry = timeEntries.get(0);
            }
            group.leave();
        });
    }

    /**
     * Stores the callback's person even when an error is reported, so person can become null and
     * the error sends the notify block to the retry path.
     */
    private void loadPerson(DispatchGroup group) {
        group.enter();
        personService.findPerson(userService.getCurrentUser(), companyService.getCurrentCompanyArray(), (person, e) -> {
            if (e != null) {
                this.parseException = e;
            }
            this.person = person;
            group.leave();
        }, false, socketStatus, context);
    }

    /**
     * Returns without entering the group when person is null, so the group does not wait on this
     * query.
     */
    private void loadPreviousInActionEntry(DispatchGroup group) {
        if (person == null) {
            return;
        }
        group.enter();
        timeEntryService.timeEntryWithPreviousInActionForPerson(person, socketStatus, context, (List<TimeEntry> timeEntries, ParseException e) -> {
            if (timeEntries != null && timeEntries.size() != 0) {
                previousInTimeEntry = timeEntries.get(0);
            }
            group.leave();
        });
    }

    /**
     * No lastTimeEntry shows a plain "Resume". A clock-in last entry sets RESUMED and starts the
     * elapsed timer from its date. Anything else sets STOPPED and shows resume text built from
     * previousInTimeEntry.
     */
    private void loadRecentActivityWidget(TimeEntry previousInTimeEntry) {
        if (lastTimeEntry == null) {
            //Load "blank" resume for first time jibbling
            UI.hideRecentActivityLoading();
            UI.showRecentActivityInfoText("Resume");
            UI.toggleVisibilityOfResumeStopButton(true);
            return;
        }
        UI.toggleVisibilityOfResumeStopButton(true);

        //handle button logic
        if (lastTimeEntry.getAction() == 1) {
            //show pause button
            UI.showRecentActivityStopButton();
            recentActivityButtonState = RecentActivityStates.RESUMED;
            startRecentActivityTimer(lastTimeEntry.getDate());
        } else {
            //show resume button
            UI.showRecentActivityResumeButton();

            //prepare info text
            setPreviousActivityClientInfoForResume(previousInTimeEntry);
            recentActivityButtonState = RecentActivityStates.STOPPED;
        }

        // By the branches that follow, the widget is shown exactly when activityPowerUpEnabled is
        // true and either the mobile-restriction policy is off or the user is not a member.
        UI.hideRecentActivityLoading();

        //handle display logic
        if (activityPowerUpEnabled && !policiesPowerupRestrictMobileJibbles) {
            UI.showRecentActivityWidget();
        } else if (policiesPowerupRestrictMobileJibbles && userService.getCurrentUser().isMember()) {
            UI.hideRecentActivityWidget();
        } else if (activityPowerUpEnabled && policiesPowerupRestrictMobileJibbles && !userService.getCurrentUser().isMember()) {
            UI.showRecentActivityWidget();
        } else {
            UI.hideRecentActivityWidget();
        }
    }

    /**
     * The report must hold at least one value, since Collections.max throws on an empty list.
     * Example: max 36000 with offset 20000 gives an axis maximum of 56000 and a third value of
     * 50400; any max up to 28800 uses 28800, giving 48800 and 43200.
     */
    private void parseBarChartMaximumValues(JSONArray report) {
        ArrayList<Long> timeArrayList = new ArrayList<>();
        for (int i = 0; i < report.length(); i++) {
            timeArrayList.add(report.optLong(i));
        }
        long max = Collections.max(timeArrayList);
        if (max > 28800) {
            UI.showBarChartMaximumValues(0, (max + barChartOffsetValue), (int) (max + 14400));
        } else {
            UI.showBarChartMaximumValues(0, (28800 + barChartOffsetValue), (int) (28800 + 14400));
        }
    }

    /**
     * No "data" object, or an empty or missing "activityClientTotals", shows the empty state and
     * stops. Otherwise the pie chart, bar maximum, total time and bar chart are built in that
     * order from the same report.
     */
    private void parseReport(JSONObject result) {
        JSONObject data = result.optJSONObject("data");
        if (data == null || data.optJSONArray("activityClientTotals") == null || data.optJSONArray("activityClientTotals").length() == 0) {
            setUIForNoDataToDisplay();
            return;
        }

        JSONArray reportArray = data.optJSONArray("activityClientTotals");
        if (reportArray == null) {
            setUIForNoDataToDisplay();
            return;
        }
        if (activityPowerUpEnabled) {
            UI.toggleVisibilityOfSummaryCharts(true);
        } else {
            UI.toggleVisibilityOfSummaryCharts(false);
            UI.changeHeightOfPieChartWidgetHolder(900);
        }
        UI.toggleVisibilityOfTimesCharts(true);
        parseSummaryPieChart(reportArray);

        // The "totals" array is read without a null check and feeds the bar maximum, total time
        // and bar chart.
        JSONArray report = data.optJSONArray("totals");
        parseBarChartMaximumValues(report);
        parseWorkHours(report);
        parseTimesBarChart(report);
        UI.stopSwipeRefresh();

    }

    /**
     * Each array element is a JSON object folded into summaryPieChartDataMap by activity id, so
     * totals for the same activity from several elements add up.
     */
    private void parseSummaryPieChart(JSONArray reportArray) {
        summaryPieChartDataMap = new HashMap<>();

        for (int i = 0; i < reportArray.length(); i++) {
            createSummaryPieChartDataMapFromJson(reportArray.optJSONObject(i));
        }

        UI.showSummaryPieChartData(createSummaryPieChartData());

        if (activityPowerUpEnabled) {
            UI.toggleVisibilityOfSummaryCharts(true);
        } else {
            UI.toggleVisibilityOfSummaryCharts(false);
            UI.changeHeightOfPieChartWidgetHolder(900);
        }
    }

    /**
     * Builds a new map each time, so days absent from this report cannot keep old values.
     */
    private void parseTimesBarChart(JSONArray report) {
        if (isTimesBarChartVisible) {
            timesBarChartDataMap = new HashMap<>();
            UI.toggleVisibilityOfWeeklyTimesHolder(true);
            createTimesBarChartDataMapFromJson(report);
            UI.showTimesBarChartData(createTimesBarChartData());
            UI.showWeeklyTimeSheetTitle(createWeeklyTimeSheetTitle());
        } else {
            UI.toggleVisibilityOfWeeklyTimesHolder(false);
        }

    }

    /**
     * Example: totals [3600, 0, 1800, 0, 0, 0, 0] give 5400 s, shown after "Total Time" in the
     * user's format; an all-zero week shows the empty state instead.
     */
    private void parseWorkHours(JSONArray report) {
        totalWorkSeconds = 0L;

        for (int i = 0; i < report.length(); i++) {
            totalWorkSeconds += report.optLong(i);
        }

        if (totalWorkSeconds != 0) {
            UI.showTotalWorkHours("Total Time\n" + DateTimeHelper.convertSecondsToReadableFormat(totalWorkSeconds, timesheetFormat));
        } else {
            setUIForNoDataToDisplay();
        }

    }

    /**
     * The switcher button stays unclickable until fetchReportResultsWithJobId finishes with a
     * result or an error.
     */
    private void prepareUIForLoadingData() {
        UI.showSummaryTitle(getSummaryTitleOptions()[currentSummaryOptionIndex]);
        UI.showSummarySwitcherBtnTitle(getDateFrameOptions()[currentSummaryOptionIndex]);
        UI.toggleEmptyStateForWeeklySummary(false);
        UI.toggleEmptyStateForWeeklyTimes(false);
        UI.toggleSummarySwitcherBtnClickable(false);
    }

    private void presentOfflineStatus() {
        if (parseCache.getOfflineModeEnabled(context)) {
            UI.showOfflineButton();
        }
    }

    /**
     * Action 1 shows the in popup; every other action shows the out popup.
     */
    private void presentSuccess(TimeEntry timeEntryToPerform) {
        if (timeEntryToPerform.getAction() == 1) {
            UI.showJibbleInSuccessPopup();
        } else {
            UI.showJibbleOutSuccessPopup();
        }
    }

    /**
     * Builds a clock-in from previousInTimeEntry and checks it with validate. It then picks one
     * route: the confirm screen when the previous activity or client is no longer allowed, the
     * ZendeRia screen when selfies apply, the confirm screen when location or activity rules
     * apply, or a direct save.
     */
    private void resumeLastAction() {

        //Create TimeEntry
        TimeEntry timeEntryToPerform = createNewClockInTimeEntryFromExisting(previousInTimeEntry);

        //Validation
        if (!validate(timeEntryToPerform)) {
            return;
        }

        UI.showRecentActivityLoading();

        if (!checkPreviousActivityEnabled() || !checkPreviousClientEnabled()) {
            //reset activity & client because they were deleted or disabled
            timeEntryToPerform.setActivity(null);
            timeEntryToPerform.setClient(null);
            timeEntryToPerform.setNotes("");
            // Activity, client and notes are cleared first, so the confirm screen starts from a
            // blank clock-in.
            showZendeRiaCompleteScreen(timeEntryToPerform);
            return;
        } else if ((policiesPowerupForceSelfies || !userDefaults.getSelfieDisabled(context)) && userService.getCurrentUser().isMember()) {
            showZendeRiaScreen(timeEntryToPerform);
            return;
        } else if (!userDefaults.getSelfieDisabled(context) && !userService.getCurrentUser().isMember()) {
            showZendeRiaScreen(timeEntryToPerform);
            return;
        } else {
            // A member who must supply location or activity, and has no copied activity, is sent
            // to the confirm screen. A non-member with location enabled always is.
            if (policiesPowerUpForceLocation || policiesPowerUpForceActivities || userDefaults.getLocationEnabled(context)) {
                if ((timeEntryToPerform.getActivity() == null) && userService.getCurrentUser().isMember()) {
                    showZendeRiaCompleteScreen(timeEntryToPerform);
                    return;
                }
            }
            if (userDefaults.getLocationEnabled(context) && !userService.getCurrentUser().isMember()) {
                showZendeRiaCompleteScreen(timeEntryToPerform);
                return;
            }
        }

        saveTimeEntry(timeEntryToPerform);
    }

    /**
     * Only the four listed range types get their own frame; any other value falls back to this
     * week.
     */
    private void setDateFrame(DateRangeType selectedDateRangeType) {
        initializeCalendar();
        String[] dateRange;
        if (selectedDateRangeType == DateRangeType.THIS_WEEK) {
            dateRange = createDateFrameForThisWeek();
        } else if (selectedDateRangeType == DateRangeType.LAST_WEEK) {
            dateRange = createDateFrameForLastWeek();
        } else if (selectedDateRangeType == DateRangeType.THIS_MONTH) {
            dateRange = createDateFrameForThisMonth();
        } else if (selectedDateRangeType == DateRangeType.LAST_MONTH) {
            dateRange = createDateFrameForLastMonth();
        } else {
            dateRange = createDateFrameForThisWeek();
        }
        summaryFromDate = dateRange[0];
        summaryToDate = dateRange[1];
    }

    /**
     * Fills xValues starting at the company's first weekday and wrapping after Sunday, then
     * reverses it. Example: firstWeekday 3 yields Wed, Thu, Fri, Sat, Sun, then restarts at Mon
     * with upperBound 2 for Mon and Tue, and the reversal gives Tue, Mon, Sun, Sat, Fri, Thu, Wed.
     */
    private void setDaysOfTheWeek() {
        List<Company> companyList = companyService.getCurrentCompanyArray();

        int firstWeekday = companyList.get(0).getFirstWeekday();
        int countXValues = 0;
        weekDaysSparseArr.put(1, "Mon");
        weekDaysSparseArr.put(2, "Tue");
        weekDaysSparseArr.put(3, "Wed");
        weekDaysSparseArr.put(4, "Thu");
        weekDaysSparseArr.put(5, "Fri");
        weekDaysSparseArr.put(6, "Sat");
        weekDaysSparseArr.put(7, "Sun");

        int i = firstWeekday == 0 ? 0 : firstWeekday - 1;
        int upperBound = 7;
        while (i < upperBound) {
            xValues[countXValues] = weekDaysSparseArr.get(i + 1);
            weekDaysSparseArr.remove(i + 1);
            countXValues++;
            // After Sunday the remaining keys are exactly those before the start day, so the bound
            // becomes their count and the index restarts at Monday; a firstWeekday of 0 starts at
            // Monday, as the timesheet does.
            if (i == 6 && weekDaysSparseArr.size() != 0) {
                upperBound = weekDaysSparseArr.size();
                i = -1; //will auto increment to 0
            }
            i++;
        }

        // Arrays.asList is backed by xValues, so Collections.reverse reverses xValues in place
        // before it is copied back.
        List<String> listOfXValues = Arrays.asList(xValues);
        Collections.reverse(listOfXValues);
        xValues = listOfXValues.toArray(new String[7]);
    }

    /**
     * A client is shown only when an activity exists. Activity text over 48 characters is cut to
     * 45 plus "..." (48 in all); client text, including its newline and brackets, over 20
     * characters is cut to 17 plus "...".
     */
    private void setPreviousActivityClientInfoForResume(TimeEntry previousInTimeEntry) {
        if (previousInTimeEntry == null) {
            UI.showRecentActivityInfoText("Resume");
            return;
        }

        //get activity text
        String activityText = (previousInTimeEntry.getActivity() != null) ? previousInTimeEntry.getActivity().getName() : "";

        //get client text
        String clientText = (previousInTimeEntry.getActivity() != null && previousInTimeEntry.getClient() != null) ? ("\n(" + previousInTimeEntry.getClient().getName() + ")") : "";

        //truncate activity text
        if (activityText.length() > 48) {
            activityText = activityText.substring(0, 45) + "...";
        }

        //truncate client text
        if (clientText.length() > 20) {
            clientText = clientText.substring(0, 17) + "...";
        }

        UI.showRecentActivityInfoText("Resume " + activityText + clientText);
    }

    /**
     * Policies override device settings only for users who are not admin or owner. Forced location
     * turns location on, and forced selfies clear the selfie-disabled flag.
     */
    private void setSettingsSwitchStatesBasedOnPolicies() {
        if (policiesPowerUpForceLocation) {
            if (!userService.getCurrentUser().isAdminOrOwner()) {
                userDefaults.setLocationEnabled(true, context);
            }
        }

        if (policiesPowerupForceSelfies) {
            if (!userService.getCurrentUser().isAdminOrOwner()) {
                userDefaults.setSelfieDisabled(false, context);
            }
        }
    }

    /**
     * Clears the total and the weekly title, then shows the no-data info; the charts' visibility
     * is left as it was.
     */
    private void setUIForNoDataToDisplay() {
        UI.showTotalWorkHours("\n\n\n");
        UI.showWeeklyTimeSheetTitle("");
        UI.showNoDataToDisplayInfo();
    }

    /**
     * Posts the home-origin event, points the post-save target at HOME, and opens the confirm
     * screen. It passes a copy of the power-up list and the first current company; powerUpArray
     * must be non-null here.
     */
    private void showZendeRiaCompleteScreen(TimeEntry timeEntry) {
        eventBusService.postNewEvent(EventBusEventType.ON_IN_OUT_SCREEN_CALLED_FROM_HOME);
        TabBarPresenter.directionScreenAfterTimeEntrySaved = ScreenTypes.HOME;
        ArrayList powerUpArrayList = new ArrayList<>(powerUpArray.getPowerUps());
        UI.showConfirmTimeEntry(timeEntry, person, companyService.getCurrentCompanyArray().get(0), powerUpArrayList, socketStatus);
    }

    /**
     * Same preparation as showZendeRiaCompleteScreen, but it opens the ZendeRia screen instead of
     * the confirm screen.
     */
    private void showZendeRiaScreen(TimeEntry timeEntry) {
        eventBusService.postNewEvent(EventBusEventType.ON_IN_OUT_SCREEN_CALLED_FROM_HOME);
        ArrayList powerUpArrayList = new ArrayList<>(powerUpArray.getPowerUps());
        TabBarPresenter.directionScreenAfterTimeEntrySaved = ScreenTypes.HOME;
        UI.showZendeRia(timeEntry, person, companyService.getCurrentCompanyArray().get(0), powerUpArrayList, socketStatus);
    }

    private void showPrevJibbleIn(TimeEntry timeEntry) {
        if (timeEntry == null || timeEntry.getDate() == null) {
            return;
        }

        String detailsInOutString = formatDetailsInOutString("IN: ", timeEntry);
        detailsInOutString += DateTimeHelper.differenceToNowString(timeEntry.getDate());

        UI.showPrevJibbleDetails(detailsInOutString);
        UI.showPrevJibble();
    }

    /**
     * The activity and client text come from the latest clock-in when there is one, while the
     * elapsed time is measured from the clock-out entry's date.
     */
    private void showPrevJibbleOut(TimeEntry timeEntry) {
        if (timeEntry == null || timeEntry.getDate() == null) {
            return;
        }

        String detailsInOutString;
        if (previousInTimeEntry != null) { //Has clocked in before if this is true
            detailsInOutString = formatDetailsInOutString("Last out: ", previousInTimeEntry);
        } else {
            detailsInOutString = formatDetailsInOutString("Last out: ", timeEntry);
        }
        detailsInOutString += DateTimeHelper.differenceToNowString(timeEntry.getDate());

        UI.showPrevJibbleDetails(detailsInOutString);
        UI.showPrevJibble();
    }

    /**
     * Clears parseException, then loads person, activities and clients together. Once they finish,
     * any recorded error shows the retry bar; otherwise it builds the activity map, starts the
     * report and loads the recent entries, all of which need person and activityList.
     */
    private void startFetchingDashboardInfoSequence(String summaryFromDate, String summaryToDate) {
        DispatchGroup group = new DispatchGroup();
        UI.showSummaryLoading();
        UI.showTimesLoading();
        parseException = null;
        loadPerson(group);
        loadActivities(group);
        loadClients(group);
        group.notify(() -> {
            if (parseException != null) {
                UI.hideSummaryLoading();
                UI.showRetrySnackBar();
            } else {
                createActivityMap();
                fetchPersonReport(summaryFromDate, summaryToDate);
                UI.showRecentActivityLoading();
                loadLastAndPrevInTimeEntriesWithGroup();
            }
        });
    }

    /**
     * Any running timer is cancelled first, so only one ticks at a time.
     */
    private void startRecentActivityTimer(Date jibbleInDate) {
        if (countDownTimer != null) {
            stopTimer();
        }

        // A one-element array lets the anonymous timer update the elapsed value, since it can only
        // capture effectively final locals. Example: an in-time 90000 ms ago shows 90000 now, then
        // 91000 on the next tick.
        long[] timeDiff = new long[1];
        timeDiff[0] = new Date().getTime() - jibbleInDate.getTime();

        String readableFormatTimer = DateTimeHelper.getTimerFormattedTimeText(timeDiff[0]);

        UI.showRecentActivityInfoTextAsTimer(readableFormatTimer);

        // A duration of Integer.MAX_VALUE ms with 1000 ms ticks makes the countdown act as a
        // long-running one-second ticker; elapsed time advances by counting ticks, not by
        // rereading the clock.
        countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long milliSeconds) {
                timeDiff[0] += 1000;

                String readableFormatTimer = DateTimeHelper.getTimerFormattedTimeText(timeDiff[0]);

                // After stopTimer sets the field to null, a tick already queued no longer updates
                // the text.
                if (countDownTimer != null) {
                    UI.showRecentActivityInfoTextAsTimer(readableFormatTimer);
                }
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * previousInTimeEntry must be non-null, because the clock-out takes its person. The timer is
     * stopped on every route that passes validation, including routes that only open a screen.
     */
    private void stopLastAction() {

        //Create TimeEntry
        TimeEntry timeEntryToPerform = createNewClockOutTimeEntryFromExisting(previousInTimeEntry.getPerson());

        //Validation
        if (!validate(timeEntryToPerform)) {
            return;
        }

        UI.showRecentActivityLoading();

        if ((policiesPowerupForceSelfies || !userDefaults.getSelfieDisabled(context)) && userService.getCurrentUser().isMember()) {
            showZendeRiaScreen(timeEntryToPerform);
        } else if (!userDefaults.getSelfieDisabled(context) && !userService.getCurrentUser().isMember()) {
            showZendeRiaScreen(timeEntryToPerform);
        } else if ((policiesPowerUpForceLocation || userDefaults.getLocationEnabled(context)) && userService.getCurrentUser().isMember()) {
            showZendeRiaCompleteScreen(timeEntryToPerform);
        } else if (userDefaults.getLocationEnabled(context) && !userService.getCurrentUser().isMember()) {
            showZendeRiaCompleteScreen(timeEntryToPerform);
        } else {
            saveTimeEntry(timeEntryToPerform);
        }

        stopTimer();

    }

    /**
     * Without a last entry or action, anything passes. Out after out is rejected whether or not
     * in/out order is forced. In after in is rejected only when order is forced and the person is
     * a member or kiosk mode is not disabled.
     */
    private boolean validate(TimeEntry timeEntryToPerform) {

        //Validate sequential ins/outs
        if (lastTimeEntry == null || lastTimeEntry.getAction() == null || timeEntryToPerform == null || timeEntryToPerform.getAction() == null) {
            //nothing to compare against: proceed
        } else if (lastTimeEntry.getAction() == 2 && timeEntryToPerform.getAction() == 2 && !policiesPowerUpForceInOutOrder) {
            //Double out
            UI.showDoubleOutError();
            return false;
        } else if (policiesPowerUpForceInOutOrder && lastTimeEntry.getAction() == 2 && timeEntryToPerform.getAction() == 2) {
            //Double out
            UI.showDoubleOutError();
            return false;
        } else if (policiesPowerUpForceInOutOrder && (person.isMember() || !userDefaults.getKioskDisabled(context)) && lastTimeEntry.getAction() == 1 && timeEntryToPerform.getAction() == 1) {
            UI.showDoubleInError();
            return false;
        }

        return true;
    }

    /**
     * Order matters: power-ups set the flags used by later UI choices. The week labels and date
     * frame must exist before the loading UI and the dashboard fetch use them. The user and
     * timesheet format load in the background alongside.
     */
    public void loadData() {
        findPowerUps();

        presentOfflineStatus();

        loadUserInBackground();

        loadCompanyName();

        setDaysOfTheWeek();

        setDateFrame(DateRangeType.values()[currentSummaryOptionIndex]);

        prepareUIForLoadingData();

        startFetchingDashboardInfoSequence(summaryFromDate, summaryToDate);

        checkVisibilityOfWhoIsInOutList();
    }

    /**
     * Registers only when not yet registered, so repeated onCreate calls do not subscribe twice,
     * then posts a screen-view event.
     */
    public void onCreate() {
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this);
        }
        eventBusService.postNewEvent(new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "View Home Screen"));

    }

    /**
     * optionIndex must be a valid index into DateRangeType.values(). The weekly bar chart is
     * enabled only for this week and last week, and a full reload follows.
     */
    public void onDateFrameOptionSelected(int optionIndex) {
        UI.toggleVisibilityOfLegend(false);
        currentSummaryOptionIndex = optionIndex;

        if (DateRangeType.values()[currentSummaryOptionIndex] == DateRangeType.THIS_WEEK || DateRangeType.values()[currentSummaryOptionIndex] == DateRangeType.LAST_WEEK) {
            isTimesBarChartVisible = true;
        } else {
            isTimesBarChartVisible = false;
        }

        loadData();
    }

    public void onPieChartNothingSelected() {
        UI.toggleVisibilityOfLegend(false);
        if (totalWorkSeconds != 0) {
            UI.showTotalWorkHours("Total Time\n" + DateTimeHelper.convertSecondsToReadableFormat(totalWorkSeconds, timesheetFormat));
        }
    }

    /**
     * The entry's data must be a PieEntryData, as createSummaryPieChartData sets for labelled
     * slices.
     */
    public void onPieChartSliceSelected(Entry e) {
        PieEntry pieEntry = (PieEntry) e;
        PieEntryData data = (PieEntryData) pieEntry.getData();

        UI.showActivityTime(pieEntry.getLabel() + " Time\n" + data.getDuration());
    }

    /**
     * Only POWERUPS_CHANGED acts: it restores the pie holder height that parseReport shrinks to
     * 900 and then reloads everything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerUpsChanged(EventBusEventType refeshNeededEvent) {
        if (refeshNeededEvent == EventBusEventType.POWERUPS_CHANGED) {
            UI.changeHeightOfPieChartWidgetHolder(1400);
            loadData();
        }
    }

    /**
     * Posts a tracking event, then stops or resumes according to the widget state set by
     * loadRecentActivityWidget or onTimeEntryAdded.
     */
    public void onResumePauseButtonClicked() {
        eventBusService.postNewEvent(new MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT, "Jibble In/Out"));

        if (recentActivityButtonState == RecentActivityStates.RESUMED) {
            stopLastAction();
        } else if (recentActivityButtonState == RecentActivityStates.STOPPED) {
            resumeLastAction();
        }
    }

    /**
     * Needs person to be loaded, since its object id is compared. A clock-in becomes the new
     * previous clock-in and restarts the widget from it; a clock-out stops the timer and shows
     * resume text from the stored previous clock-in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeEntryAdded(SocketTimeEntryEvent socketTimeEntryEvent) {
        if (socketTimeEntryEvent.getEventBusEventType() == EventBusEventType.TIME_ENTRY_SAVED) {
            // Only entries for the logged-in person update lastTimeEntry and the widget.
            if (socketTimeEntryEvent.getTimeEntry().getPerson().getObjectId().equals(person.getObjectId())) {
                //person of time entry is currently logged in person
                lastTimeEntry = socketTimeEntryEvent.getTimeEntry();
                UI.showRecentActivityLoading();

                displayLastInOutInfo(socketTimeEntryEvent.getTimeEntry());
                if (socketTimeEntryEvent.getTimeEntry().getAction() == 1) {//if new entry is IN
                    previousInTimeEntry = socketTimeEntryEvent.getTimeEntry();

                    loadRecentActivityWidget(socketTimeEntryEvent.getTimeEntry());
                } else { //if new entry is out
                    stopTimer();

                    loadRecentActivityWidget(previousInTimeEntry);
                }
            }
        }
    }

    public void onSummarySwitcherBtnClicked() {
        UI.showSummarySwitcherSelectionDialog(getDateFrameOptions(), currentSummaryOptionIndex);
    }

    /**
     * Pairs with onCreate's registration so the bus no longer delivers events to this presenter.
     */
    public void onDestroy() {
        eventBusService.unRegisterEvents(this);
    }

    /**
     * Safe to call repeatedly: it does nothing when no timer is running.
     */
    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public void setUI(HomeUI UI) {
        this.UI = UI;
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * A failure shows the retry bar and hides both loaders. On success, the result map is wrapped
     * as JSON and its "jobId" starts polling for the finished report.
     */
    private void fetchPersonReport(String fromDateString, String toDateString) {
        reportService.startTeamMemberReport(person, fromDateString, toDateString, (result, e) -> {
            if (result == null || e != null) {
                UI.hideSummaryLoading();
                UI.hideTimesLoading();
                UI.showRetrySnackBar();
                return;
            }

            JSONObject object = new JSONObject((Map) result);
            try {
                String jobId = object.getString("jobId");
                fetchReportResultsWithJobId(jobId);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }, context);
    }

    /**
     * Each result is turned into JSON through Gson with nulls serialised. Until "done" is true,
     * the method calls itself again with the same job id from the callback, with no delay or
     * attempt limit; a failure re-enables the switcher and shows the retry bar.
     */
    private void fetchReportResultsWithJobId(String jobId) {
        reportService.fetchReportResult(jobId, (result, e) -> {
            if (result == null || e != null) {
                UI.hideSummaryLoading();
                UI.hideTimesLoading();
                UI.showRetrySnackBar();
                UI.toggleSummarySwitcherBtnClickable(true);
                return;
            }

            try {
                JSONObject object = new JSONObject(gson.toJson(result));
                if (object.getBoolean("done")) {
                    UI.hideSummaryLoading();
                    UI.hideTimesLoading();
                    UI.toggleSummarySwitcherBtnClickable(true);
                    parseReport(object);
                } else {
                    fetchReportResultsWithJobId(jobId);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }, context);
    }

    public Context getContext() {
        return context;
    }

    private String[] getDateFrameOptions() {
        return loadResourcesService.loadDateFrameOptions(context);
    }

    private String[] getSummaryTitleOptions() {
        return loadResourcesService.loadSummaryTitleOptions(context);
    }

    /**
     * Runs in the background; only a successful, non-null result updates user and the timesheet
     * display settings.
     */
    private void loadUserInBackground() {
        userService.getUserInBackground((result, e) -> {
            if (e == null && result != null) {
                User user = (User) result;
                HomePresenter.this.user = user;
                fetchTimeSheetDisplaySettings(user);
            }
        });
    }

    /**
     * Pins the entry through TimeEntryService. On error it shows the connection error; on success
     * it shows the popup and uploads pending local entries only when the device reports an
     * internet connection.
     */
    private void saveTimeEntry(final TimeEntry timeEntryToPerform) {
        timeEntryService.pin(timeEntryToPerform, e -> {
            if (e != null) {
                UI.showConnectionError(e);
                return;
            }
            presentSuccess(timeEntryToPerform);

            if (connectionService.hasInternetConnection(context)) {
                snapUploader.uploadLocalTimeEntries(context);
            }
        });
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }
}
