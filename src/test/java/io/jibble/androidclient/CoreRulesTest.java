/*
 * Checks client-side domain rules without the app's screens: how a PowerUpArray answers activity
 * and policy questions per company and across companies, how a TimeEntry keeps its face area, and
 * how PersonService lists a manager's reports. The first two tests build objects in memory with
 * ParseObject.createWithoutData and plain setters, so they use no stored records. The last test
 * grows a manager's "managedMembers" relation on the backend one report at a time and reloads the
 * list after each addition.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.Rectangle;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.service.PersonService;

/** Rules of the core domain that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Builds an enabled power-up bound to a company; with null settings the "settings" key is
     * never set, so code reading settings sees none at all.
     */
    private static PowerUp powerUp(Company company, String id, JSONObject settings) {
        PowerUp powerUp = new PowerUp();
        powerUp.put("company", company);
        powerUp.put("powerUpId", id);
        powerUp.put("isEnabled", true);
        if (settings != null) {
            powerUp.put("settings", settings);
        }
        return powerUp;
    }

    @Test
    public void powerUpChecksAreScopedToTheirCompanyWhileTheFlagsSpanAllCompanies() throws Exception {
        Company bakery = ParseObject.createWithoutData(Company.class, "bakery");
        Company garage = ParseObject.createWithoutData(Company.class, "garage");
        PowerUpArray powerUps = new PowerUpArray();
        // The bakery gets only the activity power-up, and the garage gets only a policies power-up
        // whose settings turn forceActivities on (1) and allowOfflineMode off (0).
        powerUps.setPowerUps(Arrays.asList(
                powerUp(bakery, "activity", null),
                powerUp(garage, "policies", new JSONObject().put("forceActivities", 1).put("allowOfflineMode", 0))));

        // The activity check looks only at the given company's power-ups: the bakery has one, the
        // garage does not.
        assertTrue(powerUps.isActivityPowerUpEnabled(bakery));
        assertFalse(powerUps.isActivityPowerUpEnabled(garage));
        // Without a company argument the force-activities check sees the garage's policy. With the
        // bakery it does not, because the bakery has no policies power-up.
        assertTrue(powerUps.isPoliciesPowerUpForceActivities());
        assertFalse(powerUps.isPoliciesPowerUpForceActivities(bakery));
        // allowOfflineMode 0 in any company's policies turns personal offline mode off.
        assertFalse(powerUps.isPoliciesPowerupPersonalOfflineMode());

        // Replaces the whole list, leaving no policies power-up at all.
        powerUps.setPowerUps(Collections.singletonList(powerUp(garage, "activity", null)));
        assertTrue("offline mode is allowed when no policy says otherwise", powerUps.isPoliciesPowerupPersonalOfflineMode());
    }

    @Test
    public void faceAreaIsStoredAsOriginAndSizeAndReadBackAsARect() {
        TimeEntry entry = new TimeEntry();
        // Sets the face area from a Rectangle and reads it back as an android Rect with the same
        // four numbers, so the pair of conversions must invert each other.
        entry.setFaceAreaRect(new Rectangle(10, 20, 110, 170));

        assertEquals(new Rect(10, 20, 110, 170), entry.getFaceAreaRect());
        // A meta key that was never set reads as the empty string.
        assertEquals("", entry.getMetaString("dev"));
    }

    @Test
    public void aManagersListReloadReadsTheCurrentReportsFromTheFirstPage() throws Exception {
        Person manager = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Collections.emptyList());
        String teamId = manager.getCompany().getObjectId();
        PersonService service = new PersonService();
        List<String> expected = new ArrayList<>(Collections.singletonList(manager.getObjectId()));
        // One report is added per pass, so after the first pass three ids are expected in total
        // counting the manager, and after the second pass four.
        for (String first : new String[]{"Bo", "Cy"}) {
            String report = HomeTabTest.member(teamId, first, "Baker");
            // AddRelation adds the report to the manager's "managedMembers" relation on the
            // backend, without the client's involvement, before the reload.
            TestBackend.master("PUT", "/classes/Person/" + manager.getObjectId(), new JSONObject().put("managedMembers",
                    new JSONObject().put("__op", "AddRelation").put("objects", new JSONArray().put(TestBackend.pointer("Person", report)))));
            expected.add(report);
            AtomicReference<List<String>> loaded = new AtomicReference<>();
            // The callback keeps only the ids of the people it receives.
            service.findPersonListForManager(manager, (people, e) -> {
                List<String> ids = new ArrayList<>();
                for (Person person : people) {
                    ids.add(person.getObjectId());
                }
                loaded.set(ids);
            }, false, false, App.getContext());
            List<String> ids = TestBackend.awaitValue("manager's list", loaded);
            // The set comparison shows every expected id arrived; the size check then rules out
            // duplicates or extra people, which the set would hide.
            assertEquals(new HashSet<>(expected), new HashSet<>(ids));
            assertEquals(expected.size(), ids.size());
        }
    }
}
