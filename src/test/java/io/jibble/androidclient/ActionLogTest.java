/*
 * Robolectric tests of the action log against TestBackend. Each test seeds an owner, members and
 * time entries on the backend, opens the tab bar and switches to the Log tab. It then polls with
 * TestBackend.await until the rendered list matches. rows() flattens the list into strings by
 * laying it out tall enough that the seeded rows all become child views, and entries() counts the
 * entry rows among them. The cases cover the everyone/me filter, paging, the empty state, opening
 * an entry, the error icon for a refused entry, restricted viewing, and entries uploaded from this
 * device appearing once after their reply and push.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import actionlog.ActionLogFragment;
import actionlog.LoadingViewHolder;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.Rectangle;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.service.LocalFileService;
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader;
import io.jibble.core.jibbleframework.service.TimeEntryService;

/** The action log, from the tab bar's Log tab, for a signed-in owner in personal mode. */
@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

    /** Opens the Log tab and waits until its list shows more than the loading row. */
    static View openLog(TabBarActivity tabBar) {
        // Waits for the first tab's screen before switching, so the Log selection is not made
        // before the tab bar shows anything.
        TestBackend.await("first tab", () -> HomeTabTest.shown(tabBar) != null);
        ((BottomNavigationView) tabBar.findViewById(R.id.shell_bottom_navigation)).setSelectedItemId(R.id.shell_tab_log);
        // The fragment must also have a view, because every check reads rows from it.
        TestBackend.await("log tab", () -> HomeTabTest.shown(tabBar) instanceof ActionLogFragment
                && HomeTabTest.shown(tabBar).getView() != null);
        return HomeTabTest.shown(tabBar).getView();
    }

    static RecyclerView layOut(View log, int height) {
        RecyclerView list = log.findViewById(R.id.actionLogRecyclerView);
        // Measures and lays out the list by hand at 1080 px wide, so RecyclerView creates child
        // views for the rows that fit the given height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    /** The rows the log shows, top down: "# header" for a day header, the name for an entry, "…" for the loading row. */
    static List<String> rows(View log) {
        // Only laid-out rows exist as children, hence the 20000 px height.
        RecyclerView list = layOut(log, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.sectionHeaderTitle);
            TextView name = row.findViewById(R.id.actionlog_tv_name);
            // Header first, then entry name, then loading row; a child matching none of these adds
            // nothing.
            if (header != null) {
                rows.add("# " + header.getText());
            } else if (name != null) {
                rows.add(name.getText().toString());
            } else if (list.getChildViewHolder(row) instanceof LoadingViewHolder) {
                rows.add("…");
            }
        }
        return rows;
    }

    static long entries(List<String> rows) {
        // Counts entry rows only: for example, ["# header", "Bo Baker", "Ann Owner", "…"] gives 2.
        return rows.stream().filter(r -> !r.startsWith("# ") && !r.equals("…")).count();
    }

    @Test
    public void everyoneListsTheTeamsEntriesAndMeOnlyTheOwners() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String bo = HomeTabTest.member(owner.getCompany().getObjectId(), "Bo", "Baker");
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        // One in (action 1) per person per day, with Bo an hour after the owner each day. The log
        // should therefore show two day headers, each followed by Bo above the owner.
        HomeTabTest.entry(owner.getObjectId(), 1, yesterday + "T12:00:00.000Z", null);
        HomeTabTest.entry(bo, 1, yesterday + "T13:00:00.000Z", null);
        HomeTabTest.entry(owner.getObjectId(), 1, today + "T01:00:00.000Z", null);
        HomeTabTest.entry(bo, 1, today + "T02:00:00.000Z", null);

        TabBarActivity tabBar = HomeTabTest.openTabBar();
        View log = openLog(tabBar);
        TestBackend.await("everyone", () -> entries(rows(log)) == 4);
        List<String> everyone = rows(log);
        // 6 rows are 2 headers and 4 entries; the message prints the rows if the count differs.
        assertEquals(everyone.toString(), 6, everyone.size());
        assertTrue(everyone.get(0).startsWith("# ") && everyone.get(3).startsWith("# "));
        assertEquals(Arrays.asList("Bo Baker", "Ann Owner"), everyone.subList(1, 3));
        assertEquals(Arrays.asList("Bo Baker", "Ann Owner"), everyone.subList(4, 6));

        ((TabLayout) log.findViewById(R.id.filterTabLayout)).getTabAt(1).select();
        // Both conditions must hold, so the wait ends only once Bo's rows are gone and the owner's
        // two remain.
        TestBackend.await("me", () -> entries(rows(log)) == 2 && !rows(log).contains("Bo Baker"));
        List<String> me = rows(log);
        // The same day headers stay, each now followed only by the owner's entry.
        assertEquals(Arrays.asList(everyone.get(0), "Ann Owner", everyone.get(3), "Ann Owner"), me);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String today = LocalDate.now().toString();
        // Minutes 10, 12 … 38 give 15 entries; minute % 4 == 2 alternates in (1) and out (2),
        // starting with in at 12:10.
        for (int minute = 10; minute < 40; minute += 2) {
            HomeTabTest.entry(owner.getObjectId(), minute % 4 == 2 ? 1 : 2, today + "T12:" + minute + ":00.000Z", null);
        }

        TabBarActivity tabBar = HomeTabTest.openTabBar();
        View log = openLog(tabBar);
        RecyclerView list = log.findViewById(R.id.actionLogRecyclerView);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int pageSize = io.jibble.core.jibbleframework.presenters.TeamActionLogPresenter.getPageSize();
        TestBackend.await("first page", () -> adapter.getItemCount() > 1);
        int firstPage = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is an entry cell; the loop counts the cells of the first page.
            firstPage += adapter.getItemViewType(i) == 0 ? 1 : 0;
        }
        assertEquals(pageSize, firstPage);
        // Type 1 at the end is the loading row shown while more pages remain.
        assertEquals(1, adapter.getItemViewType(adapter.getItemCount() - 1));

        // Each rows() call lays the list out 20000 px tall, which brings the loading row on
        // screen; the wait ends once all 15 entries are listed and no loading row is left.
        TestBackend.await("all pages", () -> entries(rows(log)) == 15 && !rows(log).contains("…"));
        // Confirms the 15 entries needed more than one page.
        assertTrue(pageSize < 15);
    }

    @Test
    public void withNoEntriesTheEmptyStateShows() throws Exception {
        TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());

        TabBarActivity tabBar = HomeTabTest.openTabBar();
        View log = openLog(tabBar);
        // The empty state needs both the text and the image visible, with no entry rows.
        TestBackend.await("empty state", () -> log.findViewById(R.id.noTimeEntriesText).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, log.findViewById(R.id.noTimeEntriesImage).getVisibility());
        assertEquals(0, entries(rows(log)));
    }

    @Test
    public void aTapOnARowOpensThatEntry() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        HomeTabTest.entry(owner.getObjectId(), 1, LocalDate.now() + "T12:00:00.000Z", null);
        // The seeded entry is the owner's only one, so index 0 of the query result is its
        // objectId.
        String entryId = TestBackend.find("TimeEntry", new org.json.JSONObject()
                .put("person", TestBackend.pointer("Person", owner.getObjectId()))).getJSONObject(0).getString("objectId");

        TabBarActivity tabBar = HomeTabTest.openTabBar();
        View log = openLog(tabBar);
        TestBackend.await("entry row", () -> entries(rows(log)) == 1);
        RecyclerView list = layOut(log, 20000);
        View row = null;
        // Keeps the last child that has a name view; here that is the single entry row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.actionlog_tv_name) != null) {
                row = list.getChildAt(i);
            }
        }
        // The backend accepted this entry, so its error icon stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.actionlog_iv_error).getVisibility());
        row.performClick();
        // The tap should start ViewTimeEntryActivity with the entry under the "time_entry" extra.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(tabBar).getNextStartedActivity();
        assertEquals(io.jibble.androidclient.cases.viewtimeentry.ViewTimeEntryActivity.class.getName(), next.getComponent().getClassName());
        io.jibble.core.jibbleframework.domain.TimeEntry opened = next.getParcelableExtra("time_entry");
        assertEquals(entryId, opened.getObjectId());
    }

    @Test
    public void anEntryTheBackendRefusesShowsItsErrorIcon() throws Exception {
        Person owner = KioskTest.teamOfThree(Collections.emptyList());
        String cy = KioskTest.memberId(owner, "Cy");
        TabBarActivity tabBar = ClockScreens.start(true);
        View confirm = KioskTest.tapMember(tabBar, "Cy Carter");
        // Cy leaves the team on another device before the kiosk's clock in reaches the backend.
        TestBackend.master("DELETE", "/classes/Person/" + cy, null);
        // Confirms the clock in, then waits for the kiosk to return to the people list.
        ClockScreens.confirm(confirm);
        ClockScreens.awaitScreen(tabBar, io.jibble.androidclient.cases.peoplelist.PeopleListFragment.class);

        View log = openLog(tabBar);
        // Polls the laid-out rows until Cy Carter's row shows the error icon; while the row is
        // absent the lambda returns false and the wait continues.
        TestBackend.await("error icon", () -> {
            RecyclerView list = layOut(log, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.actionlog_tv_name);
                if (name != null && name.getText().toString().equals("Cy Carter")) {
                    return list.getChildAt(i).findViewById(R.id.actionlog_iv_error).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        });
        ClockScreens.closeAll();
    }

    @Test
    public void restrictedLogViewingShowsAMemberOnlyTheirOwnEntries() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String teamId = owner.getCompany().getObjectId();
        String memberEmail = TestBackend.uniqueEmail();
        String bo = HomeTabTest.member(teamId, "Bo", "Baker", memberEmail);
        String today = LocalDate.now().toString();
        HomeTabTest.entry(owner.getObjectId(), 1, today + "T12:00:00.000Z", null);
        HomeTabTest.entry(bo, 1, today + "T12:30:00.000Z", null);
        // Enables the policies power-up for the team with restrictActionLogViewing set to 1,
        // written through the master call.
        TestBackend.master("POST", "/classes/PowerUp", new org.json.JSONObject().put("company", TestBackend.pointer("Company", teamId))
                .put("powerUpId", "policies").put("isEnabled", true)
                .put("settings", new org.json.JSONObject().put("restrictActionLogViewing", 1)));
        // The owner signs out and Bo signs in; the callback stores the user or the exception, and
        // the assertion message prints whichever arrived.
        com.parse.ParseUser.logOut();
        java.util.concurrent.atomic.AtomicReference<Object> loggedIn = new java.util.concurrent.atomic.AtomicReference<>();
        new io.jibble.core.jibbleframework.service.UserService().login(memberEmail, "secret1", (user, e) -> loggedIn.set(e == null ? user : e));
        assertTrue(String.valueOf(TestBackend.awaitValue("member login", loggedIn)), loggedIn.get() instanceof com.parse.ParseUser);

        TabBarActivity tabBar = HomeTabTest.openTabBar();
        View log = openLog(tabBar);
        TestBackend.await("own entries", () -> entries(rows(log)) >= 1);
        List<String> shown = rows(log);
        // Two rows: one day header and Bo's entry, with the owner's entry left out.
        assertEquals(shown.toString(), 2, shown.size());
        assertEquals("Bo Baker", shown.get(1));
        TabLayout filter = log.findViewById(R.id.filterTabLayout);
        // The TabLayout's first child holds the tab views; the first of those is the everyone tab,
        // which must be gone.
        TestBackend.await("everyone tab hidden", () -> ((android.view.ViewGroup) filter.getChildAt(0)).getChildAt(0).getVisibility() == View.GONE);
        // With that tab hidden, the own-entries tab at position 1 is the selected one.
        assertEquals(1, filter.getSelectedTabPosition());
    }

    /**
     * Clock in, out and in again, each saved as the confirm screen saves it, pinned and then
     * uploaded, with the log listing the pinned entry before its upload goes out: the upload's reply
     * and the socket push of the same entry then reach a log that holds it.
     */
    @Test
    public void entriesThisDeviceUploadsAreListedOnceWhenTheirPushesComeBack() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        // The log takes pushes once its first page has a row.
        HomeTabTest.entry(owner.getObjectId(), 2, LocalDate.now().minusDays(1) + "T12:00:00.000Z", null);
        TabBarActivity tabBar = ClockScreens.start(false);
        // The socket must be connected, or the pushes this test waits for could not arrive.
        TestBackend.await("socket", App::isSocketConnected);
        TimeEntryService service = new TimeEntryService();
        JSONObject mine = new JSONObject().put("person", TestBackend.pointer("Person", owner.getObjectId()));
        // In, out, in.
        int[] actions = {1, 2, 1};
        for (int i = 0; i < actions.length; i++) {
            TimeEntry entry = service.newInstance(actions[i], owner);
            if (i == 0) {
                // A selfie kept on the device, where the camera screen stores it.
                new LocalFileService().saveToDocs(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "snaps", "face.jpg", 0, App.getContext());
                // Points the entry at the selfie just saved, with the face area covering the whole
                // 64×64 bitmap.
                entry.setImageLocalPath("snaps/face.jpg");
                entry.setFaceAreaRect(new Rectangle(0, 0, 64, 64));
            }
            AtomicReference<Object> pinned = new AtomicReference<>();
            // The callback stores "pinned" on success or the exception otherwise, so a failure
            // shows up in the assertion.
            service.pin(entry, e -> pinned.set(e == null ? "pinned" : e));
            assertEquals("pinned", TestBackend.awaitValue("pin", pinned));
            // The current fragment is kept so the wait below ends only when tapping Log has put a
            // new fragment on screen.
            Fragment before = HomeTabTest.shown(tabBar);
            ClockScreens.tapTab(tabBar, R.id.shell_tab_log);
            // The seeded entry from yesterday plus the i + 1 entries pinned so far; for example, i
            // = 0 gives 2.
            int listed = i + 2;
            TestBackend.await("pinned entry listed", () -> HomeTabTest.shown(tabBar) != before
                    && HomeTabTest.shown(tabBar).getView() != null && entries(rows(HomeTabTest.shown(tabBar).getView())) == listed);
            View log = HomeTabTest.shown(tabBar).getView();

            new TimeEntryImageUploader().uploadLocalTimeEntries(App.getContext());
            // The backend should hold the same count once the upload is done; checked exceptions
            // from find are rethrown as AssertionError because the lambda cannot throw them.
            TestBackend.await("stored", () -> {
                try {
                    return TestBackend.find("TimeEntry", mine).length() == listed;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // Waits a fixed 2 seconds so the upload's reply and the socket push both reach the log
            // before the count is checked again.
            long pushed = System.currentTimeMillis() + 2000;
            TestBackend.await("reply and push", () -> System.currentTimeMillis() > pushed);
            // The count is still listed, so neither the reply nor the push added a second row for
            // the entry.
            assertEquals(rows(log).toString(), listed, entries(rows(log)));
            if (i == 0) {
                // Opened from its row, below the day's header, the entry still holds its selfie.
                layOut(log, 20000).getChildAt(1).performClick();
                TimeEntry opened = Shadows.shadowOf(tabBar).getNextStartedActivity().getParcelableExtra("time_entry");
                // After the upload, the opened entry still carries the local selfie path.
                assertEquals("snaps/face.jpg", opened.getImageLocalPath());
            }
        }
        ClockScreens.closeAll();
    }
}
