/*
 * Drives the tab bar and home dashboard by starting the app at InitialActivity, answering its
 * start question, and opening the TabBarActivity that it launches. Each test first stores its own
 * owner, members, activities, power-ups and time entries on the backend through
 * TestBackend.master. It then waits on the screens with TestBackend.await until charts, lists or
 * pages show the expected values. The static helpers (openTabBar, shown, tab, member, entry,
 * activity, slices, whoIsInOutNames, headerOf) are package-visible, so other tests such as
 * CoreRulesTest reuse member. An @After hook lets snackbars run out between tests.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.parse.ParseUser;

import io.jibble.androidclient.cases.disabledscreen.DisabledScreenFragment;
import io.jibble.androidclient.cases.home.HomeFragment;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.peoplelist.PeopleListFragment;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.OnboardNewMemberService;
import io.jibble.core.jibbleframework.service.UserService;

/** The tab bar and the home dashboard, from InitialActivity for a signed-in owner in personal mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Builds a date in the backend's JSON encoding; entry uses it for each time entry's "date".
     */
    static JSONObject date(String iso) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }

    /** Starts the app as a user does; answers the start questions with "personal"; returns the tab bar. */
    static TabBarActivity openTabBar() {
        // The negative button is the personal answer to the kiosk-or-personal question;
        // aKioskShowsTheKioskTabs passes the positive one instead.
        return openTabBar(DialogInterface.BUTTON_NEGATIVE);
    }

    /** As openTabBar, answering the kiosk-or-personal question with the given button. */
    static TabBarActivity openTabBar(int answer) {
        // ClockScreens.freshProcess is called before InitialActivity is built, so each test opens
        // the app from this same starting point.
        ClockScreens.freshProcess();
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // Each poll clicks the given button on any AlertDialog that is showing, and stops once
        // InitialActivity has started its next activity. This also copes with a dialog that
        // appears after an earlier poll.
        TestBackend.await("tab bar", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(answer).performClick();
            }
            return shadowOf(initial).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at;
        // it must name TabBarActivity.
        Intent next = shadowOf(initial).getNextStartedActivity();
        assertEquals(TabBarActivity.class.getName(), next.getComponent().getClassName());
        // The tab bar is built from the very intent the app sent, so any extras it carries reach
        // the activity.
        return Robolectric.buildActivity(TabBarActivity.class, next).setup().get();
    }

    static Fragment shown(TabBarActivity tabBar) {
        // The fragment that currently fills the tab bar's content frame, or null before one is
        // attached.
        return tabBar.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static MenuItem tab(TabBarActivity tabBar, int id) {
        return ((BottomNavigationView) tabBar.findViewById(R.id.shell_bottom_navigation)).getMenu().findItem(id);
    }

    /**
     * Creates an activity for the company and returns its object id.
     */
    static String activity(String companyId, String name, String color) throws Exception {
        return TestBackend.master("POST", "/classes/Activity", new JSONObject()
                .put("company", TestBackend.pointer("Company", companyId))
                .put("name", name).put("color", color)).getString("objectId");
    }

    /**
     * Stores one time entry: action 1 is an in and action 2 an out, as the tests pair them. The
     * activity pointer is added only when an id is given, so outs carry none.
     */
    static void entry(String personId, int action, String iso, String activityId) throws Exception {
        JSONObject body = new JSONObject().put("person", TestBackend.pointer("Person", personId))
                .put("action", action).put("date", date(iso));
        if (activityId != null) {
            body.put("activity", TestBackend.pointer("Activity", activityId));
        }
        TestBackend.master("POST", "/classes/TimeEntry", body);
    }

    @org.junit.After
    public void letSnackbarsRunOut() {
        // Lets any snackbar still on screen run its course so that it does not carry into the next
        // test.
        Screens.letSnackbarsRunOut();
    }

    @Test
    public void homeChartsShowTheWeeksTotalsPerActivityAndPerDay() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.singletonList("activity"));
        String companyId = owner.getCompany().getObjectId();
        String baking = activity(companyId, "Baking", "#E53935");
        String icing = activity(companyId, "Icing", "#43A047");
        // The Monday of the current week; today counts if it is Monday, so the entries fall in the
        // week the home tab shows.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate tuesday = monday.plusDays(1);
        // Monday 08:00 to 10:00 under Baking is 7200 seconds, and Tuesday 08:00 to 08:30 under
        // Icing is 1800 seconds.
        entry(owner.getObjectId(), 1, monday + "T08:00:00.000Z", baking);
        entry(owner.getObjectId(), 2, monday + "T10:00:00.000Z", null);
        entry(owner.getObjectId(), 1, tuesday + "T08:00:00.000Z", icing);
        entry(owner.getObjectId(), 2, tuesday + "T08:30:00.000Z", null);

        TabBarActivity tabBar = openTabBar();
        TestBackend.await("home tab", () -> shown(tabBar) instanceof HomeFragment);
        View home = shown(tabBar).getView();
        PieChart pie = home.findViewById(R.id.pie_chart_summary);
        HorizontalBarChart bars = home.findViewById(R.id.horizontal_bar_chart_times);
        // Both charts fill in asynchronously after the report arrives, so the test waits until
        // both have data.
        TestBackend.await("charts", () -> pie.getData() != null && bars.getData() != null);

        Map<String, Float> slices = new HashMap<>();
        // Slices are keyed by activity name with their seconds as the value, so the map compares
        // without depending on slice order.
        for (PieEntry slice : ((PieData) pie.getData()).getDataSet().getValues()) {
            slices.put(slice.getLabel(), slice.getValue());
        }
        Map<String, Float> expected = new HashMap<>();
        expected.put("Baking", 7200f);
        expected.put("Icing", 1800f);
        assertEquals(expected, slices);

        List<Float> days = new ArrayList<>();
        // The day values come from the bar chart's second data set, index 1; the two days must
        // show 7200 and 1800 seconds.
        for (BarEntry bar : ((BarData) bars.getData()).getDataSetByIndex(1).getValues()) {
            days.add(bar.getY());
        }
        assertTrue(days.toString(), days.contains(7200f) && days.contains(1800f));
        String total = ((TextView) home.findViewById(R.id.tv_total_work_hours)).getText().toString();
        assertTrue(total, total.startsWith("Total Time"));

        TextView resume = home.findViewById(R.id.tvResumePauseActivityText);
        // The resume button names the activity of the latest in, Icing on Tuesday, and it may
        // update after the charts do.
        TestBackend.await("resume button", () -> resume.getText().toString().equals("Resume Icing"));
        String lastInOut = ((TextView) home.findViewById(R.id.tv_last_out_info)).getText().toString();
        assertTrue(lastInOut, lastInOut.startsWith("Last out for Icing"));
    }

    /** The names the who-is-in/out card shows, after a layout pass of its list. */
    static List<String> whoIsInOutNames(View home) {
        // Measures the list at an exact width of 1080 and at most 20000 high, then lays it out, so
        // the RecyclerView binds its rows before they are read.
        RecyclerView list = home.findViewById(R.id.whoIsInOutRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a name view are skipped, so only person rows are counted.
            TextView name = list.getChildAt(i).findViewById(R.id.personNameTextView);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** A member with an account of their own (the lists show only members with a user). */
    static String member(String teamId, String first, String last) throws Exception {
        // Gives the member a fresh unique email.
        return member(teamId, first, last, TestBackend.uniqueEmail());
    }

    static String member(String teamId, String first, String last, String email) throws Exception {
        // Creates the team member, then a user account with that email as username and "secret1"
        // as password, and links it as the Person's "user". The member can then log in, as the
        // mobile-clocking test does.
        List<?> created = new OnboardNewMemberService().createNewMember(teamId, first, last, email, "");
        String memberId = (String) ((Map<?, ?>) created.get(0)).get("teamMemberId");
        String userId = TestBackend.master("POST", "/users", new JSONObject().put("username", email)
                .put("email", email).put("password", "secret1")).getString("objectId");
        TestBackend.master("PUT", "/classes/Person/" + memberId, new JSONObject().put("user", TestBackend.pointer("_User", userId)));
        return memberId;
    }

    @Test
    public void whoIsInOutCardFiltersMembersAndShowsMoreOrLess() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String teamId = owner.getCompany().getObjectId();
        // With the owner, Bo and Cy there are three people; the nine extras below bring the team
        // to twelve.
        String bo = member(teamId, "Bo", "Baker");
        String cy = member(teamId, "Cy", "Cook");
        String today = LocalDate.now().toString();
        // Bo clocks in and stays in. Cy clocks in and out, so Cy counts as out, as do the owner
        // and the extras with no entries.
        entry(bo, 1, today + "T07:00:00.000Z", null);
        entry(cy, 1, today + "T06:00:00.000Z", null);
        entry(cy, 2, today + "T07:00:00.000Z", null);

        for (int i = 1; i <= 9; i++) {
            member(teamId, "Member0" + i, "Extra");
        }

        TabBarActivity tabBar = openTabBar();
        TestBackend.await("home tab", () -> shown(tabBar) instanceof HomeFragment);
        View home = shown(tabBar).getView();
        TextView more = home.findViewById(R.id.chipLoadMore);
        // The card first shows 10 of the 12 people, with a show-more chip.
        TestBackend.await("who is in/out", () -> whoIsInOutNames(home).size() == 10);
        assertEquals(tabBar.getString(R.string.show_more), more.getText().toString());
        more.performClick();
        // Show more reveals all 12 and switches the chip to show less.
        TestBackend.await("show more", () -> whoIsInOutNames(home).size() == 12);
        assertEquals(tabBar.getString(R.string.show_less), more.getText().toString());
        assertTrue(whoIsInOutNames(home).containsAll(java.util.Arrays.asList("Bo Baker", "Cy Cook", "Ann Owner")));

        home.findViewById(R.id.chipInTab).performClick();
        TestBackend.await("in filter", () -> true);
        // The in filter keeps only Bo, the one person clocked in.
        assertEquals(Collections.singletonList("Bo Baker"), whoIsInOutNames(home));

        home.findViewById(R.id.chipOutTab).performClick();
        TestBackend.await("out filter", () -> true);
        List<String> out = whoIsInOutNames(home);
        // Eleven people are out (Cy, the owner and nine extras), but only 10 show, so the list is
        // cut back to 10 after a filter switch.
        assertEquals(10, out.size());
        assertTrue(out.toString(), out.contains("Cy Cook") && out.contains("Ann Owner") && !out.contains("Bo Baker"));

        home.findViewById(R.id.chipAlltab).performClick();
        TestBackend.await("all filter", () -> true);
        // The all filter shows 10 of the 12, cut back again after the switch.
        assertEquals(10, whoIsInOutNames(home).size());
    }

    static String headerOf(Fragment page) {
        // Reads the header text of the disabled-screen page.
        return ((TextView) page.getView().findViewById(R.id.shell_disabled_header_text)).getText().toString();
    }

    @Test
    public void aCancelledSubscriptionShowsTheTrialExpiredPage() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        // The subscriptionCancelled flag is set straight on the backend before the app starts, so
        // the tab bar opens on the disabled page.
        TestBackend.master("PUT", "/classes/Company/" + owner.getCompany().getObjectId(),
                new JSONObject().put("subscriptionCancelled", true));

        TabBarActivity tabBar = openTabBar();
        TestBackend.await("trial expired page", () -> shown(tabBar) instanceof DisabledScreenFragment);
        assertEquals(tabBar.getString(R.string.shell_trial_expired_header), headerOf(shown(tabBar)));
        // The home tab stays selected while showing the disabled page; log and timesheets are
        // turned off and settings stays reachable.
        assertTrue(tab(tabBar, R.id.shell_tab_home).isChecked());
        assertFalse(tab(tabBar, R.id.shell_tab_log).isEnabled());
        assertFalse(tab(tabBar, R.id.shell_tab_timesheets).isEnabled());
        assertTrue(tab(tabBar, R.id.shell_tab_settings).isEnabled());
    }

    @Test
    public void restrictedMobileClockingShowsAMemberTheDisabledInOutPage() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String teamId = owner.getCompany().getObjectId();
        String memberEmail = TestBackend.uniqueEmail();
        member(teamId, "Bo", "Baker", memberEmail);
        // A policies power-up with restrictMobileJibbles set to 1 for the team.
        TestBackend.master("POST", "/classes/PowerUp", new JSONObject().put("company", TestBackend.pointer("Company", teamId))
                .put("powerUpId", "policies").put("isEnabled", true)
                .put("settings", new JSONObject().put("restrictMobileJibbles", 1)));
        ParseUser.logOut();
        AtomicReference<Object> loggedIn = new AtomicReference<>();
        // The callback stores either the user or the error, and the assertion message shows
        // whichever came back.
        new UserService().login(memberEmail, "secret1", (user, e) -> loggedIn.set(e == null ? user : e));
        assertTrue(String.valueOf(TestBackend.awaitValue("member login", loggedIn)), loggedIn.get() instanceof ParseUser);

        TabBarActivity tabBar = openTabBar();
        // Waits for the first tab's fragment before switching tabs, so that the in/out selection
        // happens after the tab bar is ready.
        TestBackend.await("first tab", () -> shown(tabBar) != null);
        ((BottomNavigationView) tabBar.findViewById(R.id.shell_bottom_navigation)).setSelectedItemId(R.id.shell_tab_in_out);
        TestBackend.await("disabled in/out page", () -> shown(tabBar) instanceof DisabledScreenFragment);
        assertEquals(tabBar.getString(R.string.shell_disabled_in_out_header), headerOf(shown(tabBar)));
    }

    @Test
    public void aKioskShowsTheKioskTabs() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        member(owner.getCompany().getObjectId(), "Bo", "Baker");

        // The positive answer picks kiosk mode, which opens on the people list under the in/out
        // tab.
        TabBarActivity tabBar = openTabBar(DialogInterface.BUTTON_POSITIVE);
        TestBackend.await("kiosk list", () -> shown(tabBar) instanceof PeopleListFragment);
        assertTrue(tab(tabBar, R.id.shell_tab_in_out).isChecked());
        // In kiosk mode home and timesheets are turned off, while log and settings stay on.
        assertFalse(tab(tabBar, R.id.shell_tab_home).isEnabled());
        assertFalse(tab(tabBar, R.id.shell_tab_timesheets).isEnabled());
        assertTrue(tab(tabBar, R.id.shell_tab_log).isEnabled());
        assertTrue(tab(tabBar, R.id.shell_tab_settings).isEnabled());
    }

    static Map<String, Float> slices(PieChart pie) {
        // An empty map while the chart has no data, so awaits can poll before the report has
        // loaded.
        Map<String, Float> slices = new HashMap<>();
        if (pie.getData() != null) {
            for (PieEntry slice : ((PieData) pie.getData()).getDataSet().getValues()) {
                slices.put(slice.getLabel(), slice.getValue());
            }
        }
        return slices;
    }

    @Test
    public void thePeriodSwitcherShowsLastWeeksTotals() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.singletonList("activity"));
        String companyId = owner.getCompany().getObjectId();
        String baking = activity(companyId, "Baking", "#E53935");
        String icing = activity(companyId, "Icing", "#43A047");
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // The previous week's Monday 08:00 to 09:00 is 3600 seconds of Baking, and this week's
        // 08:00 to 08:30 is 1800 seconds of Icing.
        entry(owner.getObjectId(), 1, monday.minusDays(7) + "T08:00:00.000Z", baking);
        entry(owner.getObjectId(), 2, monday.minusDays(7) + "T09:00:00.000Z", null);
        entry(owner.getObjectId(), 1, monday + "T08:00:00.000Z", icing);
        entry(owner.getObjectId(), 2, monday + "T08:30:00.000Z", null);

        TabBarActivity tabBar = openTabBar();
        TestBackend.await("home tab", () -> shown(tabBar) instanceof HomeFragment);
        View home = shown(tabBar).getView();
        PieChart pie = home.findViewById(R.id.pie_chart_summary);
        TestBackend.await("this week", () -> slices(pie).equals(Collections.singletonMap("Icing", 1800f)));
        View switcher = home.findViewById(R.id.btn_summary_type_selector);
        // The selector is clicked only once it is clickable; the wait covers the time before that.
        TestBackend.await("switcher ready", switcher::isClickable);

        switcher.performClick();
        TestBackend.await("period dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog periods = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 1 of the period list is the previous week, per this test's name and the Baking
        // total it expects.
        periods.getListView().performItemClick(null, 1, 1);
        TestBackend.await("last week", () -> slices(pie).equals(Collections.singletonMap("Baking", 3600f)));
    }

    @Test
    public void pullingHomeDownReloadsTheReport() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.singletonList("activity"));
        String icing = activity(owner.getCompany().getObjectId(), "Icing", "#43A047");
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        entry(owner.getObjectId(), 1, monday + "T08:00:00.000Z", icing);
        entry(owner.getObjectId(), 2, monday + "T08:30:00.000Z", null);

        TabBarActivity tabBar = openTabBar();
        TestBackend.await("home tab", () -> shown(tabBar) instanceof HomeFragment);
        View home = shown(tabBar).getView();
        PieChart pie = home.findViewById(R.id.pie_chart_summary);
        TestBackend.await("first report", () -> slices(pie).equals(Collections.singletonMap("Icing", 1800f)));
        // A second half hour of Icing is added on the backend after the first report, so the
        // dashboard only shows it if it reloads.
        entry(owner.getObjectId(), 1, monday + "T09:00:00.000Z", icing);
        entry(owner.getObjectId(), 2, monday + "T09:30:00.000Z", null);

        // A pull: the refresh layout shows its spinner and calls the listener the app gave it (its
        // own end-of-animation call needs frames that Robolectric does not draw).
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = home.findViewById(R.id.swipeRefreshHome);
        // The spinner is set by hand so that the check below can see the reload turn it off.
        pull.setRefreshing(true);
        java.lang.reflect.Field listener = pull.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // After the reload the Icing slice is 1800 plus 1800, which is 3600 seconds.
        TestBackend.await("reloaded report", () -> slices(pie).equals(Collections.singletonMap("Icing", 3600f)));
        TestBackend.await("spinner stopped", () -> !pull.isRefreshing());
    }

    @Test
    public void aFailedReportOffersRetry() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String userId = ParseUser.getCurrentUser().getObjectId();
        // The user's timezone is set to a value that is not a real zone name, and the test then
        // expects the report to fail.
        TestBackend.master("PUT", "/users/" + userId, new JSONObject().put("timezone", "Not/AZone"));
        entry(owner.getObjectId(), 1, LocalDate.now() + "T08:00:00.000Z", null);
        entry(owner.getObjectId(), 2, LocalDate.now() + "T09:00:00.000Z", null);

        TabBarActivity tabBar = openTabBar();
        TestBackend.await("home tab", () -> shown(tabBar) instanceof HomeFragment);
        TestBackend.await("retry snackbar", () -> tabBar.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action) != null);
        PieChart pie = shown(tabBar).getView().findViewById(R.id.pie_chart_summary);
        // After the failure the pie chart holds no data, and the snackbar offers a retry.
        assertEquals(null, pie.getData());

        // A valid zone is stored before the retry is tapped, so the second report can succeed.
        TestBackend.master("PUT", "/users/" + userId, new JSONObject().put("timezone", "Europe/Berlin"));
        tabBar.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestBackend.await("report after retry", () -> pie.getData() != null);
    }
}
