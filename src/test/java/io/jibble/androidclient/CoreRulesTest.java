package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.Rectangle;
import io.jibble.core.jibbleframework.domain.TimeEntry;

/** Rules of the core domain that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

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
        powerUps.setPowerUps(Arrays.asList(
                powerUp(bakery, "activity", null),
                powerUp(garage, "policies", new JSONObject().put("forceActivities", 1).put("allowOfflineMode", 0))));

        assertTrue(powerUps.isActivityPowerUpEnabled(bakery));
        assertFalse(powerUps.isActivityPowerUpEnabled(garage));
        assertTrue(powerUps.isPoliciesPowerUpForceActivities());
        assertFalse(powerUps.isPoliciesPowerUpForceActivities(bakery));
        assertFalse(powerUps.isPoliciesPowerupPersonalOfflineMode());

        powerUps.setPowerUps(Collections.singletonList(powerUp(garage, "activity", null)));
        assertTrue("offline mode is allowed when no policy says otherwise", powerUps.isPoliciesPowerupPersonalOfflineMode());
    }

    @Test
    public void faceAreaIsStoredAsOriginAndSizeAndReadBackAsARect() {
        TimeEntry entry = new TimeEntry();
        entry.setFaceAreaRect(new Rectangle(10, 20, 110, 170));

        assertEquals(new Rect(10, 20, 110, 170), entry.getFaceAreaRect());
        assertEquals("", entry.getMetaString("dev"));
    }
}
