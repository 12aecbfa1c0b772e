/*
 * Drives the clock-in and clock-out flows through the app's real screens under Robolectric, then
 * reads the stored TimeEntry rows back from the backend to check them. Each test signs up a new
 * owner and team and seeds activities, clients, policies or fences directly through TestBackend.
 * It then starts the app through ClockScreens in personal or kiosk mode and taps its way to the
 * confirm screen. Saves, socket events and screen loads finish asynchronously, so every check that
 * depends on them polls a condition with TestBackend.await instead of asserting at once. After
 * each test, every activity ClockScreens started is closed so its presenters stop listening.
 */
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.confirmtimeentry.ConfirmTimeEntryFragment;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.LocationService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

/** Clocking in and out from the app's screens, checked on the backend. */
@RunWith(RobolectricTestRunner.class)
public class ClockInOutTest {

    /**
     * Runs after every test, passed or failed; without it, activities from an earlier test stay
     * created and keep reacting to later backend and socket events.
     */
    @org.junit.After
    public void closeScreens() {
        ClockScreens.closeAll();
    }

    /**
     * Creates a row of the given class owned by the team through a company pointer, with the given
     * name and a fixed colour, and returns its objectId; TimesheetsTest reuses it for its own
     * seeds.
     */
    static String seed(String className, String teamId, String name) throws Exception {
        return TestBackend.master("POST", "/classes/" + className, new JSONObject()
                .put("company", TestBackend.pointer("Company", teamId)).put("name", name).put("color", "#E53935"))
                .getString("objectId");
    }

    /**
     * Queries every TimeEntry whose person pointer is the given person, in whatever order the
     * backend returns them, so tests either expect a single row or pick rows by their fields.
     */
    private static JSONArray entries(String personId) throws Exception {
        return TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", personId)));
    }

    /**
     * Full round trip in personal mode: clock in with a picked activity, client and note, then
     * clock out from the same tab and check both stored entries.
     */
    @Test
    public void clockInWithActivityClientAndNoteThenClockOut() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Arrays.asList("activity", "billing"));
        String teamId = owner.getCompany().getObjectId();
        String activityId = seed("Activity", teamId, "Baking");
        // The activity is made billable to any client before the app starts, so the screens load
        // it with those flags already set.
        TestBackend.master("PUT", "/classes/Activity/" + activityId, new JSONObject().put("isBillable", true).put("isBillableToAnyClient", true));
        String clientId = seed("Client", teamId, "Bakery Ltd");
        // With selfies disabled, the in/out tab opens the confirm screen directly; the selfie test
        // further down leaves this unset and meets the camera screen first.
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        TabBarActivity tabBar = ClockScreens.start(false);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View confirm = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        confirm.findViewById(R.id.ll_activity_select).performClick();
        // Each picker opens as a dialog after the tap, so picking waits until a
        // CustomSearchListDialog is showing; ClockScreens reads the latest dialog, so picking
        // earlier would read the wrong list.
        TestBackend.await("activity picker", () -> io.jibble.androidclient.ClockScreens.pickerShown());
        ClockScreens.pick("Baking");
        confirm.findViewById(R.id.ll_client).performClick();
        TestBackend.await("client picker", () -> io.jibble.androidclient.ClockScreens.pickerShown());
        ClockScreens.pick("Bakery Ltd");
        ((EditText) confirm.findViewById(R.id.et_notes)).setText("Morning shift");
        assertEquals("Baking", ClockScreens.text(confirm, R.id.tv_activity_label));
        ClockScreens.confirm(confirm);
        // The save runs in the background; count polls the backend until exactly one entry exists,
        // and action 1 is the value this clock-in must store.
        TestBackend.await("clock in stored", () -> count(owner.getObjectId()) == 1);
        JSONObject in = entries(owner.getObjectId()).getJSONObject(0);
        assertEquals(1, in.getInt("action"));
        assertEquals(teamId, in.getJSONObject("company").getString("objectId"));
        assertEquals(activityId, in.getJSONObject("activity").getString("objectId"));
        assertEquals(clientId, in.getJSONObject("client").getString("objectId"));
        assertEquals("Morning shift", in.getString("notes"));

        // Tapping the tab again opens a fresh confirm screen for the next action, and the Out
        // button switches it from clocking in to clocking out.
        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View out = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        out.findViewById(R.id.btn_action_out).performClick();
        ClockScreens.confirm(out);
        TestBackend.await("clock out stored", () -> count(owner.getObjectId()) == 2);
        JSONArray both = entries(owner.getObjectId());
        // entries gives no order, so the out entry is whichever of the two has action 2; for
        // example, if row 0 has action 1, row 1 is taken.
        JSONObject second = both.getJSONObject(0).getInt("action") == 2 ? both.getJSONObject(0) : both.getJSONObject(1);
        assertEquals(2, second.getInt("action"));
        // Out entries carry no activity or client (the prefilled ones are dropped on save).
        assertTrue(second.isNull("activity") && second.isNull("client"));
    }

    /** Of two activities with one name, the picker offers the later one as "Baking (1)" and clocks in on it. */
    @Test
    public void theSecondOfTwoActivitiesWithOneNameIsPickedApart() throws Exception {
        // The picker must tell two same-named activities apart; the final assertion proves that
        // the label "Baking (1)" maps to the second seeded row, not the first.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Arrays.asList("activity"));
        String teamId = owner.getCompany().getObjectId();
        seed("Activity", teamId, "Baking");
        String second = seed("Activity", teamId, "Baking");
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        TabBarActivity tabBar = ClockScreens.start(false);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View confirm = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        confirm.findViewById(R.id.ll_activity_select).performClick();
        TestBackend.await("activity picker", () -> ClockScreens.pickerShown());
        ClockScreens.pick("Baking (1)");
        ClockScreens.confirm(confirm);
        TestBackend.await("clock in stored", () -> count(owner.getObjectId()) == 1);
        assertEquals(second, entries(owner.getObjectId()).getJSONObject(0).getJSONObject("activity").getString("objectId"));
    }

    @Test
    public void aFirstClockOutIsRefusedWithItsMessageAndSavesNothing() throws Exception {
        // A new owner with no power-ups and no earlier entry: clocking out first must be refused
        // with the string resource's message and leave the backend without entries.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", java.util.Collections.emptyList());
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        TabBarActivity tabBar = ClockScreens.start(false);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View out = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        out.findViewById(R.id.btn_action_out).performClick();
        ClockScreens.confirm(out);
        String expected = tabBar.getString(R.string.confirm_first_out_not_allowed);
        TestBackend.await("first out message", () -> expected.equals(latestAlert()));
        assertEquals(0, entries(owner.getObjectId()).length());
    }

    /**
     * Wraps the checked exception of entries in an AssertionError so the count can be used inside
     * await conditions, which cannot throw checked exceptions.
     */
    private static int count(String personId) {
        try {
            return entries(personId).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the first PowerUp row of the team whose powerUpId is "policies" and writes its
     * settings as a new object holding only the given key set to 1. getJSONObject(0) throws if no
     * such row exists, so the team needs the policies power-up at sign-up.
     */
    private static void policy(String teamId, String setting) throws Exception {
        JSONObject policies = TestBackend.find("PowerUp", new JSONObject().put("powerUpId", "policies")
                .put("company", TestBackend.pointer("Company", teamId))).getJSONObject(0);
        TestBackend.master("PUT", "/classes/PowerUp/" + policies.getString("objectId"),
                new JSONObject().put("settings", new JSONObject().put(setting, 1)));
    }

    /** The text of the latest alert the app shows. */
    private static String latestAlert() {
        // Returns null when there is no dialog, when the latest one is no longer showing, or when
        // it has no standard message view, so callers can compare with equals without null checks.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void aForcedActivityMissingShowsItsMessageAndSavesNothing() throws Exception {
        // Kiosk mode with the activity and policies power-ups; forceActivities makes confirming
        // without a chosen activity fail even though one activity exists to choose from.
        Person owner = KioskTest.teamOfThree(Arrays.asList("activity", "policies"));
        String teamId = owner.getCompany().getObjectId();
        seed("Activity", teamId, "Baking");
        policy(teamId, "forceActivities");
        String cy = KioskTest.memberId(owner, "Cy");
        TabBarActivity tabBar = ClockScreens.start(true);

        View confirm = KioskTest.tapMember(tabBar, "Cy Carter");
        ClockScreens.confirm(confirm);
        String expected = tabBar.getString(R.string.dialog_message_select_activity_error);
        TestBackend.await("activity message", () -> expected.equals(latestAlert()));
        // After the message appears, the sleep and the trivial await let any late save and
        // main-thread work run, so the zero-entry check would also catch an entry saved after the
        // alert.
        Thread.sleep(1000);
        TestBackend.await("idle", () -> true);
        assertEquals(0, entries(cy).length());
        // The refused member stays on the confirm screen rather than leaving it.
        assertTrue(ClockScreens.screen(tabBar) instanceof ConfirmTimeEntryFragment);
    }

    /** The device: a test-side stand-in for the fused provider reports this fix to the screen's presenter. */
    private static void reportLocation(ConfirmTimeEntryFragment screen, double latitude, double longitude) {
        // The fix has only latitude and longitude set under provider name "fused"; the replacement
        // LocationService hands it to the callback synchronously as soon as the presenter asks.
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        screen.getPresenter().setLocationService(new LocationService() {
            @Override
            public void onLocationApiConnected(LocationServiceCallback callback,
                                               com.google.android.gms.location.LocationListener listener, android.content.Context context) {
                callback.done(fix, null);
            }
        });
        // Starts the presenter's location request with a no-op completion; the always-true await
        // then lets queued main-thread work run, so the fix is applied before the caller taps
        // Confirm.
        screen.getPresenter().onConnectedForLocation(location -> { });
        TestBackend.await("location", () -> true);
    }

    @Test
    public void withForcedGeofencingAMemberOutsideEveryFenceIsRefusedAndInsideClocksInAtTheFence() throws Exception {
        Person owner = KioskTest.teamOfThree(Arrays.asList("location", "policies"));
        String teamId = owner.getCompany().getObjectId();
        // The policy is set before the fence exists and before the app starts, so the screen reads
        // it when it loads.
        policy(teamId, "forceGeoFencing");
        String fence = TestBackend.master("POST", "/classes/GeoFence", new JSONObject()
                .put("company", TestBackend.pointer("Company", teamId)).put("name", "Bakery").put("radiusInMeters", 100)
                .put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", 52.52).put("longitude", 13.405)))
                .getString("objectId");
        // The AddRelation operation links the new fence into the company's geoFences relation; the
        // fence's own company pointer does not add it to that relation.
        TestBackend.master("PUT", "/classes/Company/" + teamId, new JSONObject().put("geoFences", new JSONObject()
                .put("__op", "AddRelation").put("objects", new JSONArray().put(TestBackend.pointer("GeoFence", fence)))));
        String cy = KioskTest.memberId(owner, "Cy");
        AtomicReference<Object> member = new AtomicReference<>();
        // The member signs in through the app's own UserService. The callback stores either the
        // user or the error, so the instanceof check turns a failed login into a clear assertion
        // failure.
        new UserService().login(TestBackend.master("GET", "/classes/Person/" + cy, null).getString("email"), KioskTest.PASSWORD,
                (user, e) -> member.set(e == null ? user : e));
        assertTrue(TestBackend.awaitValue("member log in", member) instanceof com.parse.ParseUser);
        // Fine-location permission and an enabled GPS provider are both set on the Robolectric
        // shadows, so the screen's location checks find both in place.
        org.robolectric.Shadows.shadowOf((android.app.Application) App.getContext())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) App.getContext()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        TabBarActivity tabBar = ClockScreens.start(false);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        ConfirmTimeEntryFragment screen = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class);
        // Waits until Confirm is enabled, meaning the screen has finished loading, before any fix
        // is reported.
        TestBackend.await("loaded", () -> screen.requireView().findViewById(R.id.btn_confirm).isEnabled());
        // 52.53 lies 0.01 degrees of latitude north of the fence centre, about 1.1 km, far beyond
        // its 100 m radius, so confirming must show the out-of-perimeter warning and store
        // nothing.
        reportLocation(screen, 52.53, 13.405);
        ClockScreens.confirm(screen.requireView());
        String expected = tabBar.getString(R.string.confirm_out_of_perimeter_warning);
        TestBackend.await("out of perimeter", () -> expected.equals(latestAlert()));
        assertEquals(0, entries(cy).length());

        // 0.0003 degrees of latitude is about 33 m, and 0.0002 degrees of longitude at this
        // latitude is about 14 m, roughly 36 m in all, which is inside the 100 m radius.
        reportLocation(screen, 52.5203, 13.4052);
        ClockScreens.confirm(screen.requireView());
        TestBackend.await("clock in stored", () -> count(cy) == 1);
        // The stored location must equal the fence centre (52.52, 13.405) within 1e-9, not the
        // reported fix of 52.5203, 13.4052.
        JSONObject location = entries(cy).getJSONObject(0).getJSONObject("location");
        assertEquals(52.52, location.getDouble("latitude"), 1e-9);
        assertEquals(13.405, location.getDouble("longitude"), 1e-9);
    }

    @Test
    public void theSocketEventOfAnotherDevicesClockInReachesThePeopleList() throws Exception {
        // Kiosk mode with the passcode power-up; awaitRows(root, 4) waits for the people list to
        // fill, and the In tab must already count one person before the new entry.
        Person owner = KioskTest.teamOfThree(Arrays.asList("passcode"));
        String di = KioskTest.memberId(owner, "Di");
        TabBarActivity tabBar = ClockScreens.start(true);
        View root = ClockScreens.awaitScreen(tabBar, io.jibble.androidclient.cases.peoplelist.PeopleListFragment.class).requireView();
        com.google.android.material.tabs.TabLayout tabs = root.findViewById(R.id.peopleFilterTabLayout);
        KioskTest.awaitRows(root, 4);
        // The socket must be connected before the entry is posted, or the backend's event could be
        // emitted before the app listens and the count would never change.
        TestBackend.await("socket", App::isSocketConnected);
        assertEquals("In (1)", String.valueOf(tabs.getTabAt(1).getText()));

        // Di clocks in on another device: the backend saves the entry and emits it to the team.
        TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("action", 1)
                .put("person", TestBackend.pointer("Person", di))
                .put("date", new JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().toString())));
        // Polls the In tab's label until the socket event has raised it to two; the test does
        // nothing in the app between the post and this wait.
        TestBackend.await("In (2)", () -> "In (2)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        tabs.getTabAt(1).select();
        // Selecting the In tab filters the list to two rows: the member who was already in and the
        // one just posted.
        List<String> in = KioskTest.names(KioskTest.awaitRows(root, 2));
        assertTrue(in.contains("Di Dancer") && in.contains("Bo Baker"));
    }

    @Test
    public void clockInWithASelfieStoresTheImageOnTheEntry() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Arrays.asList("activity"));
        // The selfie stays enabled and the camera permission is granted, so the in/out tab opens
        // ZendeRiaFragment before the confirm screen.
        org.robolectric.Shadows.shadowOf((android.app.Application) App.getContext())
                .grantPermissions(android.Manifest.permission.CAMERA);
        TabBarActivity tabBar = ClockScreens.start(false);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        View snap = ClockScreens.awaitScreen(tabBar, app.zenderia.ZendeRiaFragment.class).requireView();
        snap.findViewById(R.id.iv_start).performClick();
        // No camera here: the picture the camera would take comes through its own listener.
        android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        face.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpeg);
        // Delivering the bytes to the camera view moves the flow on to the confirm screen, which
        // the next line waits for.
        com.otaliastudios.cameraview.TakenPicture.deliver(snap.findViewById(R.id.cameraView), jpeg.toByteArray());

        View confirm = ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
        ClockScreens.confirm(confirm);
        // The entry can exist before its image is attached, so the wait holds until the single
        // entry carries an image field, not just until it is stored.
        TestBackend.await("selfie stored", () -> {
            try {
                JSONArray stored = entries(owner.getObjectId());
                return stored.length() == 1 && stored.getJSONObject(0).has("image");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject entry = entries(owner.getObjectId()).getJSONObject(0);
        assertEquals(1, entry.getInt("action"));
        assertTrue(entry.getString("imageUrl").startsWith("http://127.0.0.1:"));
        assertFalse(entry.optBoolean("imagePending", false));
    }
}
