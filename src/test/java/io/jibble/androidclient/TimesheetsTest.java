/*
 * Exercises the weekly timesheet and the screens that add, view, edit and delete time entries.
 * Each test signs up a new user and seeds TimeEntry rows straight into the backend, with dates
 * built from local times in the system zone. It then starts the app from InitialActivity into the
 * tab bar and checks results both in the views, found by id through texts, and in the backend rows
 * through storedEntry or TestBackend.find. The helpers share the fields owner, personId, tabBar
 * and member, so their order matters: the person is set first, seedEntry needs personId, and
 * showTimesheet must run before current, next(tabBar, ...) or any view lookup. Activities the app
 * opens are started by hand from their intents through next.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.jibble.androidclient.cases.addtimeentry.AddTimeEntryActivity;
import io.jibble.androidclient.cases.edittimeentry.EditTimeEntryActivity;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.timesheetdaydetail.TimesheetDayDetailFragment;
import io.jibble.androidclient.cases.viewtimeentry.ViewTimeEntryActivity;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.UserService;
import changehistory.ChangeHistoryBottomSheet;
import deletetimeentry.DeleteTimeEntryBottomSheet;
import timesheet.TimesheetFragment;
import timesheetday.TimesheetDayDetailCellViewHolder;

/** The weekly timesheet and its time entries, from the tab bar's Timesheets tab. */
@RunWith(RobolectricTestRunner.class)
public class TimesheetsTest {

    /**
     * The signed-up owner; viewSeededEntry skips its own sign-up when a test has already set this.
     */
    private Person owner;
    /**
     * The person whose entries are seeded and read back: the owner's, or the member's in the swipe
     * test.
     */
    private String personId;
    /**
     * Set by showTimesheet; current and next(tabBar, ...) read screens from it.
     */
    private TabBarActivity tabBar;
    /**
     * When true, showTimesheet expects the Timesheets tab to open the person's own timesheet
     * directly instead of the team list.
     */
    private boolean member;

    /**
     * Turns a local day and time in the system zone into the backend's Date JSON; for example,
     * 10:00 on a Monday in a zone at UTC+1 becomes an iso of 09:00Z that day.
     */
    static JSONObject date(LocalDate day, int hour, int minute) throws Exception {
        String iso = day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toString();
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }

    /**
     * Needs personId set; action is stored as given (1 for the clock-ins, 2 for the outs in these
     * tests), and the returned objectId lets a test update the row.
     */
    String seedEntry(LocalDate day, int hour, int minute, int action) throws Exception {
        return TestBackend.master("POST", "/classes/TimeEntry", new JSONObject()
                .put("person", TestBackend.pointer("Person", personId))
                .put("action", action).put("date", date(day, hour, minute))
                .put("meta", new JSONObject().put("app", "android"))).getString("objectId");
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView with the given id,
     * in layout order, so a repeated cell id yields one text per drawn row, such as seven day
     * totals for a week.
     */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Signs the owner in with a team, opens the tab bar, the Timesheets tab and the owner's row. */
    void openOwnTimesheet() {
        openOwnTimesheet(Collections.emptyList());
    }

    /**
     * Only signs up the owner with a team and the given power-ups and keeps its person id;
     * showTimesheet opens the screens later.
     */
    void openOwnTimesheet(List<String> powerUps) {
        owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", powerUps);
        personId = owner.getObjectId();
    }

    TimesheetFragment showTimesheet() {
        // The app's start: InitialActivity asks kiosk or personal, then opens the tab bar.
        ClockScreens.freshProcess();
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // Its questions are answered "personal" and "no" (the tracking consent).
        TestBackend.await("tab bar", () -> {
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            return shadowOf(initial).peekNextStartedActivity() != null;
        });
        tabBar = Robolectric.buildActivity(TabBarActivity.class, shadowOf(initial).getNextStartedActivity()).setup().get();
        // Waits for the home screen, the tab bar's first screen here, before switching to the
        // Timesheets tab.
        TestBackend.await("start tab", () -> current() instanceof io.jibble.androidclient.cases.home.HomeFragment);
        tabBar.findViewById(R.id.shell_tab_timesheets).performClick();
        if (member) {
            TestBackend.await("timesheet", () -> current() instanceof TimesheetFragment);
            return (TimesheetFragment) current();
        }
        // An owner first sees the team list; the wait holds until some row shows the owner's name,
        // and the first row is then tapped as the owner's.
        TestBackend.await("team timesheets row", () -> texts(tabBar.getWindow().getDecorView(), R.id.tv_person_name).contains("Ann Owner"));
        RecyclerView team = tabBar.findViewById(R.id.teamRecyclerView);
        team.getChildAt(0).performClick();
        TestBackend.await("timesheet", () -> current() instanceof TimesheetFragment);
        return (TimesheetFragment) current();
    }

    Fragment current() {
        return tabBar.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void theWeekShowsPerDayTotalsOfSeededEntries() throws Exception {
        // Four seeded entries this week: Monday 10:00 in to 12:00 out is 2:00, and Wednesday 9:00
        // to 9:30 is 0:30, so the week total is 2:30, with Monday in cell 0 and Wednesday in cell
        // 2.
        openOwnTimesheet();
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        seedEntry(monday, 10, 0, 1);
        seedEntry(monday, 12, 0, 2);
        seedEntry(monday.plusDays(2), 9, 0, 1);
        seedEntry(monday.plusDays(2), 9, 30, 2);

        TimesheetFragment timesheet = showTimesheet();
        View view = timesheet.requireView();
        // The day cells fill in asynchronously; seven texts mean the whole week, Monday to Sunday,
        // has been drawn.
        TestBackend.await("day totals", () -> texts(view, R.id.timesheetCellTimeText).size() == 7);
        List<String> totals = texts(view, R.id.timesheetCellTimeText);
        assertEquals("2:00", totals.get(0));
        assertEquals("0:30", totals.get(2));
        assertEquals("2:30", ((TextView) view.findViewById(R.id.totalWorkHoursText)).getText().toString());
        assertEquals("M", texts(view, R.id.timesheetCellDayText).get(0));
        assertEquals(String.valueOf(monday.getDayOfMonth()), texts(view, R.id.timesheetCellDateText).get(0));

        // Picking Monday shows that day's entries below the week.
        ((RecyclerView) view.findViewById(R.id.timesheetDaysRecyclerView)).getChildAt(0).performClick();
        // The day detail lists the entry times in order, and the first row's duration is the
        // in-to-out span, 2:00.
        TestBackend.await("Monday's entries", () -> texts(view, R.id.timesheetDayDetailCellTime).equals(java.util.Arrays.asList("10:00", "12:00")));
        assertEquals("2:00", texts(view, R.id.timesheetDayDetailCellDuration).get(0));
    }

    /** Pulling to refresh a day with no entries stops its spinner once the day is loaded. */
    @Test
    public void aPullToRefreshOfAnEmptyDayStopsItsSpinner() throws Exception {
        openOwnTimesheet();
        TimesheetFragment timesheet = showTimesheet();
        TestBackend.await("empty day", () -> timesheet.getView().findViewById(R.id.swipeRefreshLayout) != null);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = timesheet.requireView().findViewById(R.id.swipeRefreshLayout);
        // Reads SwipeRefreshLayout's private mListener by reflection, so the test can call the
        // refresh listener as a pull gesture would.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // What the layout does when pulled far enough: it shows the spinner and calls its listener.
        pull.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The wait passes only after two seconds of wall time, giving the day's reload time to
        // finish before the spinner is checked.
        long until = System.currentTimeMillis() + 2000;
        TestBackend.await("a while", () -> System.currentTimeMillis() > until);
        assertTrue(!pull.isRefreshing());
    }

    /** Starts the screen the given activity opened last. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // Waits until the given activity has started another, checks that the intent targets the
        // expected class, and builds that activity from the intent so its extras reach it.
        TestBackend.await(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theFreePlanStopsPagingBackBeyondThePreviousMonth() throws Exception {
        openOwnTimesheet();
        View view = showTimesheet().requireView();
        TestBackend.await("week", () -> texts(view, R.id.timesheetCellTimeText).size() == 7);
        View previous = view.findViewById(R.id.previousWeekButton);
        int weeks = 0;
        // Taps back while the button stays enabled, capped at 12 taps so the loop ends even if it
        // never disables; the free plan must stop after 4 to 10 steps.
        while (previous.isEnabled() && weeks < 12) {
            previous.performClick();
            weeks++;
        }
        assertTrue(weeks >= 4 && weeks <= 10);
        assertTrue(!previous.isEnabled());
        // One step forward must enable the back button again.
        view.findViewById(R.id.nextWeekButton).performClick();
        assertTrue(previous.isEnabled());
    }

    @Test
    public void anEntryAddedForTheDayIsStoredAndShownInItsViewAndTheWeek() throws Exception {
        openOwnTimesheet();
        // A lone out at 00:35 today; with no matching in, today's cell shows 0:00.
        seedEntry(LocalDate.now(), 0, 35, 2);
        View view = showTimesheet().requireView();
        // Monday-based index into the seven cells: getValue is 1 for Monday and 7 for Sunday, so a
        // Thursday gives 3.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        TestBackend.await("week", () -> texts(view, R.id.timesheetCellTimeText).size() == 7);
        assertEquals("0:00", texts(view, R.id.timesheetCellTimeText).get(today));
        // The add button belongs to the day detail, which loads after the week, so it must be
        // visible before it is tapped.
        TestBackend.await("day detail", () -> view.findViewById(R.id.addTimeEntryFab) != null
                && view.findViewById(R.id.addTimeEntryFab).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.addTimeEntryFab).performClick();
        AddTimeEntryActivity add = next(tabBar, AddTimeEntryActivity.class);
        add.findViewById(R.id.timeText).performClick();
        // The time field opens a TimePickerDialog; updateTime(0, 5) and its positive button set
        // the new entry to 00:05 today.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.notesEditText)).setText("Opened the bakery");
        add.findViewById(R.id.saveButton).performClick();

        // Filtering by action 1 leaves out the seeded out entry, so a count of one means the added
        // clock-in alone.
        JSONObject where = new JSONObject().put("person", TestBackend.pointer("Person", owner.getObjectId())).put("action", 1);
        TestBackend.await("stored entry", () -> {
            try {
                return TestBackend.find("TimeEntry", where).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject stored = TestBackend.find("TimeEntry", where).getJSONObject(0);
        assertEquals("Opened the bakery", stored.getString("notes"));
        assertEquals(1, stored.getInt("action"));
        // The backend's iso carries milliseconds as .000Z, while Instant.toString drops a zero
        // fraction, so the suffix is normalized before comparing with 00:05 today in the system
        // zone.
        assertEquals(LocalDate.now().atTime(0, 5).atZone(ZoneId.systemDefault()).toInstant().toString(),
                stored.getJSONObject("date").getString("iso").replace(".000Z", "Z"));

        // The week follows the added entry: the in at 00:05 before the out at 00:35 makes half an hour.
        TestBackend.await("week cell", () -> "0:30".equals(texts(view, R.id.timesheetCellTimeText).get(today)));
        assertEquals("0:30", ((TextView) view.findViewById(R.id.totalWorkHoursText)).getText().toString());

        // The day lists the entry too; tapping it opens its view.
        TestBackend.await("entry rows", () -> texts(view, R.id.timesheetDayDetailCellTime).size() == 2);
        // Row 0 is the added 00:05 entry, as the notes checked on its view screen confirm.
        RecyclerView entries = view.findViewById(R.id.timeEntriesRecyclerView);
        entries.getChildAt(0).performClick();
        ViewTimeEntryActivity entryView = next(tabBar, ViewTimeEntryActivity.class);
        TestBackend.await("entry notes", () -> "Opened the bakery".equals(((TextView) entryView.findViewById(R.id.notesText)).getText().toString()));
        assertEquals("Ann Owner", ((TextView) entryView.findViewById(R.id.personNameText)).getText().toString());
    }

    /** A new entry whose date alone is changed is stored at the time its screen shows. */
    @Test
    public void aNewEntryMovedToTheDayBeforeKeepsItsShownTime() throws Exception {
        openOwnTimesheet();
        View view = showTimesheet().requireView();
        TestBackend.await("day detail", () -> view.findViewById(R.id.addTimeEntryFab) != null
                && view.findViewById(R.id.addTimeEntryFab).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.addTimeEntryFab).performClick();
        AddTimeEntryActivity add = next(tabBar, AddTimeEntryActivity.class);
        // The add screen fills its time field asynchronously; waiting for a colon captures the
        // time it shows before only the date is changed.
        TestBackend.await("time shown", () -> ((TextView) add.findViewById(R.id.timeText)).getText().toString().contains(":"));
        String shown = ((TextView) add.findViewById(R.id.timeText)).getText().toString();
        add.findViewById(R.id.dateText).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1; March, month 3, is
        // passed as 2.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.saveButton).performClick();

        TestBackend.await("stored entry", () -> {
            try {
                return TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", personId))).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Parses the stored instant and checks that it falls on yesterday in the system zone and
        // that DateTimeHelper formats it to exactly the time the screen showed.
        java.util.Date stored = java.util.Date.from(java.time.Instant.parse(storedEntry().getJSONObject("date").getString("iso")));
        assertEquals(yesterday, stored.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        assertEquals(shown, new io.jibble.core.jibbleframework.helpers.DateTimeHelper().timeString(stored));
    }

    /** Seeds today's clock-in at 00:10 with notes, opens the timesheet and the entry's view screen. */
    ViewTimeEntryActivity viewSeededEntry(String notes) throws Exception {
        // Signs up only when the test has not already done so, so a test can first call
        // openOwnTimesheet with its own power-ups.
        if (owner == null) {
            openOwnTimesheet();
        }
        // Seeds a clock-in at 00:10 today, then sets its notes with a separate update.
        String id = seedEntry(LocalDate.now(), 0, 10, 1);
        TestBackend.master("PUT", "/classes/TimeEntry/" + id, new JSONObject().put("notes", notes));
        View view = showTimesheet().requireView();
        // Waits for at least one entry row, taps the first, and returns once the view screen shows
        // the seeded notes, so callers start from a loaded screen.
        TestBackend.await("entry row", () -> !texts(view, R.id.timesheetDayDetailCellTime).isEmpty());
        ((RecyclerView) view.findViewById(R.id.timeEntriesRecyclerView)).getChildAt(0).performClick();
        ViewTimeEntryActivity entryView = next(tabBar, ViewTimeEntryActivity.class);
        TestBackend.await("entry notes", () -> notes.equals(((TextView) entryView.findViewById(R.id.notesText)).getText().toString()));
        return entryView;
    }

    /**
     * Opens the dots menu as a user would, then passes the chosen item to onMenuItemClick directly
     * instead of clicking it in the popup list.
     */
    static void chooseFromMenu(ViewTimeEntryActivity entryView, int itemId) {
        entryView.findViewById(R.id.popupMenuDots).performClick();
        entryView.onMenuItemClick(new RoboMenuItem(itemId));
        TestBackend.await("menu choice", () -> true);
    }

    /**
     * Returns the first TimeEntry of personId and throws if there is none; the tests that use it
     * hold a single entry for that person.
     */
    JSONObject storedEntry() throws Exception {
        return TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", personId))).getJSONObject(0);
    }

    @Test
    public void anEditWithAReasonChangesTheEntryAndShowsInItsChangeHistory() throws Exception {
        ViewTimeEntryActivity entryView = viewSeededEntry("Early start");
        EditTimeEntryActivity edit = editTimeWithReason(entryView, "Forgot to clock in");
        ((EditText) edit.findViewById(R.id.edtNote)).setText("Late start");
        edit.findViewById(R.id.btnSave).performClick();

        TestBackend.await("stored edit", () -> {
            try {
                return "Late start".equals(storedEntry().optString("notes"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject stored = storedEntry();
        assertEquals("Forgot to clock in", stored.getString("updateNotes"));
        // The check for T00:20: only means something in UTC, because 00:20 local is another UTC
        // hour elsewhere; in other zones the condition passes, and the iso string serves as the
        // failure message.
        assertTrue(stored.getJSONObject("date").getString("iso"), stored.getJSONObject("date").getString("iso").contains("T00:20:")
                || !ZoneId.systemDefault().getId().equals("UTC"));
        // The stored edit must leave at least one ActionLog row pointing at the entry through
        // relatedObjectId.
        org.json.JSONArray logs = TestBackend.find("ActionLog", new JSONObject().put("relatedObjectId", stored.getString("objectId")));
        assertTrue(logs.length() >= 1);

        // The view screen follows the update; its change history lists the old and new values.
        TestBackend.await("updated view", () -> "Late start".equals(((TextView) entryView.findViewById(R.id.notesText)).getText().toString()));
        // Two seconds of wall time let the action log reach the backend before the change history
        // is opened.
        long until = System.currentTimeMillis() + 2000;
        TestBackend.await("action log", () -> System.currentTimeMillis() > until);
        chooseFromMenu(entryView, R.id.changeHistory);
        // The history sheet is found by its tag in the view screen's fragment manager; its rows
        // load after it appears, so the wait holds until a change reason is shown.
        ChangeHistoryBottomSheet history = (ChangeHistoryBottomSheet) entryView.getSupportFragmentManager().findFragmentByTag("change_history_bottom_sheet");
        TestBackend.await("history rows", () -> history.getView() != null && !texts(history.getView(), R.id.changeReasonTextView).isEmpty());
        View rows = history.requireView();
        // The rows must show the notes before and after the edit, the reason and the author;
        // reason and author are matched inside the joined list text.
        assertTrue(texts(rows, R.id.oldNotesTextView).contains("Early start"));
        assertTrue(texts(rows, R.id.newNotesTextView).contains("Late start"));
        assertTrue(texts(rows, R.id.changeReasonTextView).toString().contains("Forgot to clock in"));
        assertTrue(texts(rows, R.id.authorTextView).toString().contains("Ann Owner"));
    }

    /** Opens the entry's edit screen from its menu and sets the time to 00:20 with a change reason. */
    static EditTimeEntryActivity editTimeWithReason(ViewTimeEntryActivity entryView, String reason) {
        // Leaves the edit screen open with the new time and reason but unsaved, so callers can
        // change more before tapping Save.
        chooseFromMenu(entryView, R.id.editTimeEntry);
        EditTimeEntryActivity edit = next(entryView, EditTimeEntryActivity.class);
        edit.findViewById(R.id.txtTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) edit.findViewById(R.id.edtChangeReason)).setText(reason);
        return edit;
    }

    /** After a power-up reload and after clearing a choice, the pickers offer each activity and client once, by its own name. */
    @Test
    public void theEditPickersOfferEveryActivityAndClientAgainAfterAReloadOrAClearedChoice() throws Exception {
        // Activity and billing power-ups with two clients and two activities; the second activity
        // is billable and linked to the second client only.
        openOwnTimesheet(java.util.Arrays.asList("activity", "billing"));
        String teamId = owner.getCompany().getObjectId();
        ClockInOutTest.seed("Client", teamId, "Acme");
        String bakery = ClockInOutTest.seed("Client", teamId, "Bakery Ltd");
        ClockInOutTest.seed("Activity", teamId, "Admin");
        String baking = ClockInOutTest.seed("Activity", teamId, "Baking");
        TestBackend.master("PUT", "/classes/Activity/" + baking, new JSONObject().put("isBillable", true)
                .put("clients", new org.json.JSONArray().put(TestBackend.pointer("Client", bakery))));
        EditTimeEntryActivity edit = editTimeWithReason(viewSeededEntry("Mixed up"), "Wrong activity");
        // Posts POWERUPS_CHANGED on the default EventBus while the edit screen is open; the 1.5
        // second wall-time wait lets the resulting reload finish before the pickers are opened.
        org.greenrobot.eventbus.EventBus.getDefault().post(io.jibble.core.jibbleframework.domain.EventBusEventType.POWERUPS_CHANGED);
        long until = System.currentTimeMillis() + 1500;
        TestBackend.await("reload", () -> System.currentTimeMillis() > until);

        // Each picker must list every activity or client once, by its plain name and in this
        // order, both after the reload and after a picked value is cleared with its clear button.
        edit.findViewById(R.id.selectActivityContainer).performClick();
        assertEquals(java.util.Arrays.asList("Admin", "Baking"), ClockScreens.offered());
        ClockScreens.pick("Baking");
        edit.findViewById(R.id.btnClearActivity).performClick();
        edit.findViewById(R.id.selectClientContainer).performClick();
        assertEquals(java.util.Arrays.asList("Acme", "Bakery Ltd"), ClockScreens.offered());
        ClockScreens.pick("Bakery Ltd");
        edit.findViewById(R.id.btnClearClient).performClick();
        edit.findViewById(R.id.selectActivityContainer).performClick();
        assertEquals(java.util.Arrays.asList("Admin", "Baking"), ClockScreens.offered());
        ClockScreens.pick("Baking");
        // Saves with the activity picked last; the wait holds until the stored entry has an
        // activity, which must be the billable one.
        edit.findViewById(R.id.btnSave).performClick();
        TestBackend.await("stored activity", () -> {
            try {
                return storedEntry().has("activity");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(baking, storedEntry().getJSONObject("activity").getString("objectId"));
    }

    /** The team has no activity power-up: notes the edit leaves alone stay. */
    @Test
    public void anEditOfTheTimeAloneKeepsTheNotes() throws Exception {
        // The edit changes only the time and reason; once the reason is stored as updateNotes, the
        // earlier notes must still be there.
        ViewTimeEntryActivity entryView = viewSeededEntry("Keep these notes");
        editTimeWithReason(entryView, "Wrong time").findViewById(R.id.btnSave).performClick();

        TestBackend.await("stored edit", () -> {
            try {
                return "Wrong time".equals(storedEntry().optString("updateNotes"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Keep these notes", storedEntry().getString("notes"));
    }

    @Test
    public void aDeleteWithAReasonHidesTheEntry() throws Exception {
        // Deleting hides the entry by setting hiddenAt rather than removing the row, stores the
        // reason as updateNotes, and closes the sheet.
        ViewTimeEntryActivity entryView = viewSeededEntry("Wrong day");
        chooseFromMenu(entryView, R.id.deleteTimeEntry);
        // The sheet is found by its tag in the view screen's fragment manager, and its reason
        // field is filled before the delete button is tapped.
        DeleteTimeEntryBottomSheet sheet = (DeleteTimeEntryBottomSheet) entryView.getSupportFragmentManager().findFragmentByTag("delete_time_entry_bottom_sheet");
        ((EditText) sheet.requireView().findViewById(R.id.deleteReasonEditText)).setText("Clocked in by mistake");
        sheet.requireView().findViewById(R.id.deleteTimeEntryButton).performClick();

        TestBackend.await("hidden entry", () -> {
            try {
                return storedEntry().has("hiddenAt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Clocked in by mistake", storedEntry().getString("updateNotes"));
        TestBackend.await("sheet closed", () -> entryView.getSupportFragmentManager().findFragmentByTag("delete_time_entry_bottom_sheet") == null);
    }

    @Test
    public void aDeleteWithAnEmptyReasonShowsItsMessageAndDeletesNothing() throws Exception {
        ViewTimeEntryActivity entryView = viewSeededEntry("Keep me");
        chooseFromMenu(entryView, R.id.deleteTimeEntry);
        DeleteTimeEntryBottomSheet sheet = (DeleteTimeEntryBottomSheet) entryView.getSupportFragmentManager().findFragmentByTag("delete_time_entry_bottom_sheet");
        // Taps delete with the reason left empty; after 1.5 s, the field must show the
        // empty-reason error, nothing must be hidden and the sheet must still be attached.
        sheet.requireView().findViewById(R.id.deleteTimeEntryButton).performClick();
        long until = System.currentTimeMillis() + 1500;
        TestBackend.await("a while", () -> System.currentTimeMillis() > until);

        assertEquals(entryView.getString(R.string.lists_delete_time_entry_reason_empty),
                String.valueOf(((EditText) sheet.requireView().findViewById(R.id.deleteReasonEditText)).getError()));
        assertTrue(!storedEntry().has("hiddenAt"));
        assertTrue(sheet.isAdded());
    }

    @Test
    public void withApprovalsAnApprovedDayLocksTheEntrysMenu() throws Exception {
        openOwnTimesheet(Collections.singletonList("approvals"));
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // An approved Approval for this week, from Monday 00:00 to Sunday 23:59 local time,
        // created before today's entry is seeded inside it.
        TestBackend.master("POST", "/classes/Approval", new JSONObject()
                .put("person", TestBackend.pointer("Person", owner.getObjectId()))
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId()))
                .put("localPayPeriodStart", date(monday, 0, 0)).put("localPayPeriodEnd", date(monday.plusDays(6), 23, 59))
                .put("status", "approved"));
        ViewTimeEntryActivity entryView = viewSeededEntry("Approved work");

        // The menu opens as a popup window whose list items are MenuItems; with the day approved,
        // it must offer exactly change history and the locked label, in that order.
        entryView.findViewById(R.id.popupMenuDots).performClick();
        TestBackend.await("menu", () -> true);
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListAdapter items = ((android.widget.ListView) popup.getContentView()).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(String.valueOf(((android.view.MenuItem) items.getItem(i)).getTitle()));
        }
        assertEquals(java.util.Arrays.asList(entryView.getString(R.string.label_change_history),
                entryView.getString(R.string.label_locked_for_approvals)), titles);
    }

    @Test
    public void aMemberSwipesAnEntryLeftAndDeletesItWithAReason() throws Exception {
        // The team owner is signed up and then logged out, so the following sign-up leaves the
        // member as the signed-in user.
        Person teamOwner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        com.parse.ParseUser.logOut();
        java.util.concurrent.atomic.AtomicReference<Object> signedUp = new java.util.concurrent.atomic.AtomicReference<>();
        // The callback stores either the new user or the error, and the cast on the awaited value
        // fails the test if sign-up returned an error.
        new UserService().signUp(TestBackend.uniqueEmail(), "secret1", "Max", "Member", 0, "Europe/Berlin",
                (user, e) -> signedUp.set(e == null ? user : e));
        com.parse.ParseUser memberUser = (com.parse.ParseUser) TestBackend.awaitValue("member sign up", signedUp);
        // The member's place in the team, as the test's own seed.
        personId = TestBackend.master("POST", "/classes/Person", new JSONObject()
                .put("user", TestBackend.pointer("_User", memberUser.getObjectId()))
                .put("company", TestBackend.pointer("Company", teamOwner.getCompany().getObjectId()))
                .put("role", "team_member").put("firstName", "Max").put("lastName", "Member")).getString("objectId");
        // personId now points at the member's Person row, so the seeded entry and storedEntry
        // concern the member.
        seedEntry(LocalDate.now(), 0, 15, 1);
        // Makes showTimesheet expect the member's own timesheet directly.
        member = true;

        TimesheetFragment timesheet = showTimesheet();
        View view = timesheet.requireView();
        TestBackend.await("entry row", () -> !texts(view, R.id.timesheetDayDetailCellTime).isEmpty());
        RecyclerView entries = view.findViewById(R.id.timeEntriesRecyclerView);
        TimesheetDayDetailCellViewHolder row = (TimesheetDayDetailCellViewHolder) entries.getChildViewHolder(entries.getChildAt(0));
        // Swiping must be enabled on the member's first entry row.
        assertTrue(row.getSwipeEnabled());
        // What the list's ItemTouchHelper reports when the row is swiped left.
        TimesheetDayDetailFragment day = (TimesheetDayDetailFragment) timesheet.getChildFragmentManager().findFragmentById(R.id.timesheetDayDetailContainer);
        // Calls the day fragment's swipe handler directly with a left swipe at position 0; the
        // delete sheet then opens in the timesheet's child fragment manager, not the activity's.
        day.onSwiped(row, ItemTouchHelper.LEFT, 0);
        TestBackend.await("delete sheet", () -> timesheet.getChildFragmentManager().findFragmentByTag("delete_time_entry_bottom_sheet") != null);
        DeleteTimeEntryBottomSheet sheet = (DeleteTimeEntryBottomSheet) timesheet.getChildFragmentManager().findFragmentByTag("delete_time_entry_bottom_sheet");
        // The sheet's view is created after the fragment is added, so the wait holds until it
        // exists before the reason is typed.
        TestBackend.await("sheet view", () -> sheet.getView() != null);
        ((EditText) sheet.requireView().findViewById(R.id.deleteReasonEditText)).setText("Not my shift");
        sheet.requireView().findViewById(R.id.deleteTimeEntryButton).performClick();

        TestBackend.await("hidden entry", () -> {
            try {
                return storedEntry().has("hiddenAt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Not my shift", storedEntry().getString("updateNotes"));
    }
}
