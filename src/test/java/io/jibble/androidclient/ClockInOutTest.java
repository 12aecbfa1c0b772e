package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.confirmtimeentry.ConfirmTimeEntryFragment;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.UserDefaults;

/** Issue 9: clocking in and out from the app's screens, checked on the backend. */
@RunWith(RobolectricTestRunner.class)
public class ClockInOutTest {

    private static String seed(String className, String teamId, String name) throws Exception {
        return TestBackend.master("POST", "/classes/" + className, new JSONObject()
                .put("company", TestBackend.pointer("Company", teamId)).put("name", name).put("color", "#E53935"))
                .getString("objectId");
    }

    private static JSONArray entries(String personId) throws Exception {
        return TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", personId)));
    }

    @Test
    public void clockInWithActivityClientAndNoteThenClockOut() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Arrays.asList("activity", "billing"));
        String teamId = owner.getCompany().getObjectId();
        String activityId = seed("Activity", teamId, "Baking");
        TestBackend.master("PUT", "/classes/Activity/" + activityId, new JSONObject().put("isBillable", true).put("isBillableToAnyClient", true));
        String clientId = seed("Client", teamId, "Bakery Ltd");
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        TabBarActivity tabBar = ClockScreens.start(false);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View confirm = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        confirm.findViewById(R.id.ll_activity_select).performClick();
        TestBackend.await("activity picker", () -> io.jibble.androidclient.ClockScreens.pickerShown());
        ClockScreens.pick("Baking");
        confirm.findViewById(R.id.ll_client).performClick();
        TestBackend.await("client picker", () -> io.jibble.androidclient.ClockScreens.pickerShown());
        ClockScreens.pick("Bakery Ltd");
        ((EditText) confirm.findViewById(R.id.et_notes)).setText("Morning shift");
        assertEquals("Baking", ClockScreens.text(confirm, R.id.tv_activity_label));
        confirm.findViewById(R.id.btn_confirm).performClick();
        TestBackend.await("clock in stored", () -> count(owner.getObjectId()) == 1);
        JSONObject in = entries(owner.getObjectId()).getJSONObject(0);
        assertEquals(1, in.getInt("action"));
        assertEquals(teamId, in.getJSONObject("company").getString("objectId"));
        assertEquals(activityId, in.getJSONObject("activity").getString("objectId"));
        assertEquals(clientId, in.getJSONObject("client").getString("objectId"));
        assertEquals("Morning shift", in.getString("notes"));

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View out = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        out.findViewById(R.id.btn_action_out).performClick();
        out.findViewById(R.id.btn_confirm).performClick();
        TestBackend.await("clock out stored", () -> count(owner.getObjectId()) == 2);
        JSONArray both = entries(owner.getObjectId());
        JSONObject second = both.getJSONObject(0).getInt("action") == 2 ? both.getJSONObject(0) : both.getJSONObject(1);
        assertEquals(2, second.getInt("action"));
        assertFalse(second.has("activity"));
    }

    private static int count(String personId) {
        try {
            return entries(personId).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
