/*
 * Robolectric tests that drive the settings from the app's screens and check the results both on
 * screen and in backend rows fetched through TestBackend. turnSelfiesOff and setNetwork change
 * device or app state that later steps rely on. The offline test has a fixed order. It first
 * enables offline mode on the company's policies power-up, then fetches the offline data while
 * still connected, then cuts the network and clocks in. It checks that nothing reached the
 * backend, and after reconnecting it expects exactly one uploaded entry. The sign-out test checks
 * that the session and the offline flag are both cleared.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.SwitchPreference;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.confirmtimeentry.ConfirmTimeEntryFragment;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.core.jibbleframework.service.UserDefaults;

/** Settings that change what the screens do, offline mode, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppScreens {

    /**
     * Application context, used for system services, the connectivity broadcast and UserDefaults
     * reads.
     */
    private final Context context = App.getContext();

    /** The Settings tab's selfie switch, tapped off. */
    void turnSelfiesOff() {
        SwitchPreference selfie = openSettings().findPreference("selfieEnabled");
        // The switch must start on, so that the single click below turns it off rather than on.
        assertTrue(selfie.isChecked());
        selfie.performClick();
        TestBackend.await("selfie switch", () -> true);
        // The stored preference, not just the switch, must follow the click, because later screens
        // read UserDefaults.
        assertTrue(new UserDefaults().getSelfieDisabled(context));
    }

    /** The device's network, as the app's ConnectionService reads it; the change is broadcast. */
    void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Mobile and Wi-Fi get the same state, so whichever network type the app queries it sees
        // the same answer.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // With no connection, the active network is null, which Android reports as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? mobile : null);
        // Changing the shadow's state notifies nobody; receivers registered for
        // CONNECTIVITY_ACTION only react to this broadcast.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.await("network change", () -> true);
    }

    static String latestProgressMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Null unless the newest dialog is a ProgressDialog; String.valueOf turns a null message
        // into the text "null".
        return dialog instanceof android.app.ProgressDialog ? String.valueOf(shadowOf((android.app.ProgressDialog) dialog).getMessage()) : null;
    }

    JSONArray ownersEntries() throws Exception {
        // Backend TimeEntry rows whose person pointer is the owner, which lets the offline test
        // count uploads.
        return TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", owner.getObjectId())));
    }

    @Test
    public void withSelfiesOffClockingInOpensTheConfirmScreenWithoutTheCamera() {
        openTabBar();
        turnSelfiesOff();
        tabBar.findViewById(R.id.shell_tab_in_out).performClick();
        TestBackend.await("in/out screen", () -> screen() instanceof ConfirmTimeEntryFragment);
    }

    @Test
    public void anOfflineClockInIsStoredLocallyAndUploadedOnceWhenTheBackendAnswersAgain() throws Exception {
        // A fresh owner is needed because offline mode must be allowed on its company's policies
        // power-up before the app starts.
        owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", java.util.Arrays.asList("passcode", "policies"));
        JSONArray policies = TestBackend.find("PowerUp", new JSONObject().put("powerUpId", "policies")
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId())));
        // Updates the first policies row found with the master key, setting allowOfflineMode so
        // the offline switch appears.
        TestBackend.master("PUT", "/classes/PowerUp/" + policies.getJSONObject(0).getString("objectId"),
                new JSONObject().put("settings", new JSONObject().put("allowOfflineMode", true)));
        startApp();
        turnSelfiesOff();
        SwitchPreference offline = settings().findPreference("offlineEnabled");
        assertTrue(offline.isVisible());
        offline.performClick();
        // Offline data counts as fetched only when the flag is stored, the loading progress dialog
        // was the latest dialog, and that dialog has closed.
        TestBackend.await("offline data fetched", () -> new UserDefaults().getOfflineEnabled(context)
                && tabBar.getString(R.string.shell_offline_mode_loading).equals(latestProgressMessage())
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // The network is cut only after the fetch, so the clock-in must rely on the locally stored
        // data.
        setNetwork(false);
        tabBar.findViewById(R.id.shell_tab_in_out).performClick();
        TestBackend.await("confirm screen", () -> screen() instanceof ConfirmTimeEntryFragment && screen().getView() != null
                && screen().requireView().findViewById(R.id.btn_confirm) != null);
        Toolbar toolbar = screen().requireView().findViewById(R.id.toolbar);
        TestBackend.await("offline indicator", () -> toolbar.getNavigationIcon() != null);
        // Clicks every ImageButton child, which includes the toolbar's navigation icon button that
        // opens the offline message.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        TestBackend.await("offline message", () -> TeamTest.latestDialogText().contains("offline"));
        TeamTest.answer("offline message", android.content.DialogInterface.BUTTON_POSITIVE);
        screen().requireView().findViewById(R.id.btn_confirm).performClick();
        // Leaving the confirm screen marks the entry as saved locally; the backend must still have
        // no rows for it.
        TestBackend.await("entry stored locally", () -> !(screen() instanceof ConfirmTimeEntryFragment));
        assertEquals(0, ownersEntries().length());

        setNetwork(true);
        TestBackend.await("entry uploaded", () -> {
            try {
                return ownersEntries().length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The pause gives a second upload time to appear, so that the count of exactly 1 shows the
        // entry was uploaded once.
        Thread.sleep(1500);
        TestBackend.await("settle", () -> true);
        assertEquals(1, ownersEntries().length());
        assertEquals(1, ownersEntries().getJSONObject(0).getInt("action"));
    }

    @Test
    public void signOutAfterConfirmingClearsTheSessionAndReturnsToTheStart() {
        openTabBar();
        openSettings().findPreference("signOut").performClick();
        TestBackend.await("sign out confirmation", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The Yes label sits on the negative button, so confirming the sign-out means pressing
        // BUTTON_NEGATIVE.
        assertEquals(tabBar.getString(R.string.dialog_yes_text), confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        answer("sign out confirmation", android.content.DialogInterface.BUTTON_NEGATIVE);
        TestBackend.await("back to the start", () -> shadowOf(tabBar).peekNextStartedActivity() != null);
        Intent next = shadowOf(tabBar).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, ParseUser.getCurrentUser());
        assertFalse(new UserDefaults().getOfflineEnabled(context));
    }
}
