/*
 * Checks backend rules through the app's own services: a team report built from stored time
 * entries, and a new member's role, permission flags and allowed activities reaching both the
 * stored Person and the offline cache. Records are written straight to the backend with
 * TestBackend.master. They are then read back through ReportService, PersonService and
 * OfflineService, whose callbacks fill AtomicReferences that TestBackend.awaitValue and
 * TestBackend.await poll until a value or condition appears. Each test signs up its own owner
 * under a fresh email from uniqueEmail, so the two tests use separate teams.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PersonActivityMapping;
import io.jibble.core.jibbleframework.presenters.PermissionFlag;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.OfflineService;
import io.jibble.core.jibbleframework.service.OnboardNewMemberService;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.ReportService;

/** The backend rules the jobs rest on, reached through the app's own services. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {

    /**
     * The Robolectric application context, handed to every service call that asks for one.
     */
    private final Context context = App.getContext();

    /**
     * Builds a date value in the backend's JSON form, a "__type" of "Date" plus the ISO text,
     * which a plain string field would not be.
     */
    private static JSONObject date(String iso) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }

    @Test
    public void reportTotalsComeFromThePersonsInAndOutPairs() throws Exception {
        // The single-entry list given to signUpOwnerWithTeam is "activity", so the team starts
        // with that power-up named; the report test later checks per-activity totals.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.singletonList("activity"));
        JSONObject person = TestBackend.pointer("Person", owner.getObjectId());
        // The activity is created under the owner's company so that the first clock-in can point
        // at it.
        String activityId = TestBackend.master("POST", "/classes/Activity", new JSONObject()
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId()))
                .put("name", "Baking").put("color", "#E53935")).getString("objectId");
        // Action 1 is paired with the later action 2 entry into one in/out span; only the first in
        // carries an activity, so the activity totals come from that pair alone.
        TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("person", person).put("action", 1)
                .put("date", date("2026-12-07T10:00:00.000Z")).put("activity", TestBackend.pointer("Activity", activityId)));
        TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("person", person).put("action", 2)
                .put("date", date("2026-12-07T12:00:00.000Z")));
        // A second pair two days later: 09:00 to 09:30 is 1800 seconds, which lands at index 2 of
        // the totals.
        TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("person", person).put("action", 1)
                .put("date", date("2026-12-09T09:00:00.000Z")));
        TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("person", person).put("action", 2)
                .put("date", date("2026-12-09T09:30:00.000Z")));

        ReportService reportService = new ReportService();
        AtomicReference<Object> job = new AtomicReference<>();
        // The report is started as a job for a seven-day range that opens on the day of the first
        // pair. The callback only records the result, and any error is dropped, so a failure shows
        // up as a timeout in awaitValue.
        reportService.startTeamMemberReport(owner, "2026-12-07", "2026-12-13", (result, e) -> job.set(result), context);
        // The job result is a map whose "jobId" names the report to fetch next; fetching needs
        // that id, so the two calls must run in this order.
        String jobId = (String) ((Map<?, ?>) TestBackend.awaitValue("report job", job)).get("jobId");
        AtomicReference<Map<String, Object>> report = new AtomicReference<>();
        reportService.fetchReportResult(jobId, (result, e) -> report.set(result), context);
        // The report payload sits under "data", and the assertions below read "totals" and
        // "activityClientTotals" from it.
        Map<?, ?> data = (Map<?, ?>) TestBackend.awaitValue("report", report).get("data");

        List<?> totals = (List<?>) data.get("totals");
        // One total per day of the seven-day range, in seconds.
        assertEquals(7, totals.size());
        // Day 0 holds the 10:00 to 12:00 pair: 2 hours is 7200 seconds.
        assertEquals(7200, ((Number) totals.get(0)).intValue());
        // Day 1 has no entries, so it is 0 rather than missing, which keeps the list at seven
        // entries.
        assertEquals(0, ((Number) totals.get(1)).intValue());
        assertEquals(1800, ((Number) totals.get(2)).intValue());
        // The per-activity totals only need to mention the activity id; their exact shape is not
        // checked.
        assertTrue(data.get("activityClientTotals").toString().contains(activityId));
    }

    @Test
    public void aNewMembersRoleAndAllowedActivitiesReachTheBackendAndTheOfflineCache() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.singletonList("activity"));
        String teamId = owner.getCompany().getObjectId();
        // createNewMember returns a list whose first element is a map carrying the new Person's id
        // under "teamMemberId".
        List<?> created = new OnboardNewMemberService().createNewMember(teamId, "Bo", "Baker", TestBackend.uniqueEmail(), "");
        String memberId = (String) ((Map<?, ?>) created.get(0)).get("teamMemberId");

        // Permission flags are a bit mask: the two flags' values are ORed into one int, which the
        // backend must store unchanged.
        int flags = PermissionFlag.UPDATE_MEMBER_ROLE.getValue() | PermissionFlag.UPDATE_TIME_ENTRY.getValue();
        AtomicReference<Object> changed = new AtomicReference<>();
        // The callback stores either the updated Person or the error, so the instanceof check
        // below fails with the error rather than hanging on a missing value.
        new PersonService().updateTeamMemberRole(memberId, "team_manager", flags, context, (p, e) -> changed.set(e == null ? p : e));
        assertTrue(TestBackend.awaitValue("role change", changed) instanceof Person);
        // Reads the stored Person directly from the backend, so the assertions check what was
        // saved, not the client's copy.
        JSONObject stored = TestBackend.master("GET", "/classes/Person/" + memberId, null);
        assertEquals("team_manager", stored.getString("role"));
        assertEquals(flags, stored.getInt("permissionFlags"));

        String activityId = TestBackend.master("POST", "/classes/Activity", new JSONObject()
                .put("company", TestBackend.pointer("Company", teamId)).put("name", "Icing").put("color", "#43A047")).getString("objectId");
        // Puts the member's allowed activities straight on the backend after the role change, so
        // the offline fetch below must pick up server-side changes.
        TestBackend.master("PUT", "/classes/Person/" + memberId, new JSONObject()
                .put("activities", new JSONArray().put(TestBackend.pointer("Activity", activityId))));

        OfflineService offlineService = new OfflineService();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // Fills the offline data for the current company array; the callback's boolean is only
        // awaited, and its value is not checked.
        offlineService.fetchMultipleCompanyOfflineDataWithGroup(new CompanyService().getCurrentCompanyArray(), context, fetched::set);
        TestBackend.awaitValue("offline data", fetched);
        AtomicReference<List<PersonActivityMapping>> mappings = new AtomicReference<>();
        // The cache is read again on each poll until a mapping for the new member shows up, since
        // pinning may finish after the fetch callback.
        TestBackend.await("pinned mappings", () -> {
            offlineService.fetchPersonActivityMappingListFromCache(context, (list, e) -> mappings.set(list));
            // An await whose condition is already true, placed between the cache read and the
            // check below.
            TestBackend.await("cache read", () -> true);
            return mappings.get() != null && mappings.get().stream().anyMatch(m -> memberId.equals(m.getPersonId()));
        });
        PersonActivityMapping mapping = mappings.get().stream().filter(m -> memberId.equals(m.getPersonId())).findFirst().get();
        // The member's mapping must list exactly the one activity set on the backend.
        assertEquals(Collections.singletonList(activityId), mapping.getActivityIdsList());
    }
}
