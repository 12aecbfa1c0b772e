package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.confirmtimeentry.ConfirmTimeEntryFragment;
import io.jibble.androidclient.cases.adminpassword.AdminPasswordFragment;
import io.jibble.androidclient.cases.login.LoginActivity;
import io.jibble.androidclient.cases.settings.SettingsToolbarFragment;
import io.jibble.androidclient.cases.screensaver.ScreensaverActivity;
import io.jibble.androidclient.cases.peoplelist.PeopleListFragment;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.OnboardNewMemberService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

/** Issue 10: the kiosk, from the start of the app as a device answered "kiosk". */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    @org.junit.After
    public void closeScreens() {
        ClockScreens.closeAll();
    }

    static final String PASSWORD = "secret1";

    /**
     * An owner's team with the members Bo Baker (clocked in), Cy Carter and Di Dancer, each with
     * an account of their own and the passcode 1234.
     */
    static Person teamOfThree(List<String> powerUps) throws Exception {
        String[] names = {"Bo Baker", "Cy Carter", "Di Dancer"};
        String[] emails = new String[3];
        for (int i = 0; i < 3; i++) {
            emails[i] = TestBackend.uniqueEmail();
            AtomicReference<Object> signedUp = new AtomicReference<>();
            new UserService().signUp(emails[i], PASSWORD, names[i].split(" ")[0], names[i].split(" ")[1], 0, "Europe/Berlin",
                    (user, e) -> signedUp.set(e == null ? user : e));
            TestBackend.awaitValue("member sign up", signedUp);
        }
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, powerUps);
        String teamId = owner.getCompany().getObjectId();
        for (int i = 0; i < 3; i++) {
            String name = names[i];
            String[] parts = name.split(" ");
            List<?> created = new OnboardNewMemberService().createNewMember(teamId, parts[0], parts[1], emails[i], "");
            String memberId = (String) ((Map<?, ?>) created.get(0)).get("teamMemberId");
            TestBackend.master("PUT", "/classes/Person/" + memberId, new JSONObject().put("passcode", "1234"));
            if (i == 0) {
                TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("action", 1)
                        .put("date", new JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().minusSeconds(600).toString()))
                        .put("person", TestBackend.pointer("Person", memberId)));
            }
        }
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        return owner;
    }

    static List<String> names(View list) {
        RecyclerView recycler = (RecyclerView) list;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.personNameTextView);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static View awaitRows(View root, int count) {
        View list = root.findViewById(R.id.peopleListRecyclerView);
        TestBackend.await(count + " rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return names(list).size() == count;
        });
        return list;
    }

    @Test
    public void searchByNameAndTheInOutTabs() throws Exception {
        teamOfThree(Arrays.asList("passcode"));
        TabBarActivity tabBar = ClockScreens.start(true);
        View root = ClockScreens.awaitScreen(tabBar, PeopleListFragment.class).requireView();
        TabLayout tabs = root.findViewById(R.id.peopleFilterTabLayout);
        awaitRows(root, 4);
        TestBackend.await("counts", () -> "In (1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals("All (4)", tabs.getTabAt(0).getText().toString());
        assertEquals("Out (3)", tabs.getTabAt(2).getText().toString());

        ((EditText) root.findViewById(R.id.searchTermEditText)).setText("carter");
        assertEquals(Arrays.asList("Cy Carter"), names(awaitRows(root, 1)));
        ((EditText) root.findViewById(R.id.searchTermEditText)).setText("");
        awaitRows(root, 4);

        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("Bo Baker"), names(awaitRows(root, 1)));
        tabs.getTabAt(2).select();
        List<String> out = names(awaitRows(root, 3));
        assertTrue(out.contains("Cy Carter") && out.contains("Di Dancer") && !out.contains("Bo Baker"));
    }

    /** Taps the member's row in the kiosk list and waits for the confirm screen. */
    static View tapMember(TabBarActivity tabBar, String name) {
        View root = ClockScreens.awaitScreen(tabBar, PeopleListFragment.class).requireView();
        RecyclerView list = (RecyclerView) awaitRows(root, 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.personNameTextView);
            if (name.equals(row.getText().toString())) {
                list.getChildAt(i).performClick();
                return ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Confirms on the confirm screen and waits for the member passcode dialog. */
    static View confirmAndAwaitPasscode(TabBarActivity tabBar, View confirm) {
        ClockScreens.confirm(confirm);
        Fragment screen = ClockScreens.screen(tabBar);
        TestBackend.await("passcode dialog", () -> screen.getChildFragmentManager().findFragmentByTag("passcodeDialog") != null);
        return ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("passcodeDialog")).requireView();
    }

    static void type(View keypad, String digits) {
        int[] keys = {R.id.zeroButton, R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton,
                R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.eightButton, R.id.nineButton};
        for (char digit : digits.toCharArray()) {
            keypad.findViewById(keys[digit - '0']).performClick();
        }
        TestBackend.await("keypad", () -> true);
    }

    static String memberId(Person owner, String firstName) throws Exception {
        return TestBackend.find("Person", new JSONObject().put("firstName", firstName)
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId()))).getJSONObject(0).getString("objectId");
    }

    static TabBarActivity kioskWithPasscodes(Person owner) {
        TabBarActivity tabBar = ClockScreens.start(true);
        // The kiosk settings' "passcode enabled" switch (the kiosk answer turns it off).
        new UserDefaults().setPasscodeDisabled(false, App.getContext());
        return tabBar;
    }

    @Test
    public void aWrongMemberPasscodeStaysAndTheRightOneClocksIn() throws Exception {
        Person owner = teamOfThree(Arrays.asList("passcode"));
        String cy = memberId(owner, "Cy");
        TabBarActivity tabBar = kioskWithPasscodes(owner);
        View confirm = tapMember(tabBar, "Cy Carter");
        View keypad = confirmAndAwaitPasscode(tabBar, confirm);

        type(keypad, "9999");
        assertTrue(keypad.isAttachedToWindow());
        assertEquals(0, TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", cy))).length());

        type(keypad, "1234");
        TestBackend.await("clock in stored", () -> {
            try {
                return TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", cy))).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject entry = TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", cy))).getJSONObject(0);
        assertEquals(1, entry.getInt("action"));
        assertEquals(owner.getCompany().getObjectId(), entry.getJSONObject("company").getString("objectId"));
    }

    @Test
    public void threeWrongPasscodesOfferRecoveryAndTheCodeGoesByEmail() throws Exception {
        Person owner = teamOfThree(Arrays.asList("passcode"));
        String di = memberId(owner, "Di");
        TabBarActivity tabBar = kioskWithPasscodes(owner);
        View keypad = confirmAndAwaitPasscode(tabBar, tapMember(tabBar, "Di Dancer"));
        type(keypad, "0000");
        type(keypad, "1111");
        type(keypad, "2222");
        Fragment screen = ClockScreens.screen(tabBar);
        TestBackend.await("forgot passcode", () -> screen.getChildFragmentManager().findFragmentByTag("forgotPasscodeDialog") != null);
        View forgot = ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("forgotPasscodeDialog")).requireView();
        forgot.findViewById(R.id.emailButton).performClick();
        TestBackend.await("passcode mail", () -> {
            try {
                return TestBackend.find("SentMessage", new JSONObject().put("kind", "passcode")
                        .put("person", TestBackend.pointer("Person", di))).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject mail = TestBackend.find("SentMessage", new JSONObject().put("kind", "passcode")
                .put("person", TestBackend.pointer("Person", di))).getJSONObject(0);
        assertEquals("email", mail.getString("channel"));
        assertTrue(mail.getString("text").contains("1234"));
    }

    @Test
    public void theAdminPasswordOpensSettingsAndAWrongOneShowsItsError() throws Exception {
        String email = TestBackend.uniqueEmail();
        TestBackend.signUpOwnerWithTeam(email, PASSWORD, Arrays.asList("passcode"));
        // The kiosk device signs the owner in on its login screen, which keeps the password's hash.
        com.parse.ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        TestBackend.await("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
        TabBarActivity tabBar = ClockScreens.start(true);
        ClockScreens.awaitScreen(tabBar, PeopleListFragment.class);

        ClockScreens.tapTab(tabBar, R.id.shell_tab_settings);
        View admin = ClockScreens.awaitScreen(tabBar, AdminPasswordFragment.class).requireView();
        EditText password = admin.findViewById(R.id.shell_admin_password_edit_text);
        password.setText("wrong-password");
        admin.findViewById(R.id.shell_admin_password_continue_button).performClick();
        TestBackend.await("error", () -> password.getError() != null);
        assertEquals(tabBar.getString(R.string.shell_admin_password_incorrect), password.getError().toString());
        assertTrue(ClockScreens.screen(tabBar) instanceof AdminPasswordFragment);

        password.setText(PASSWORD);
        admin.findViewById(R.id.shell_admin_password_continue_button).performClick();
        ClockScreens.awaitScreen(tabBar, SettingsToolbarFragment.class);
    }

    @Test
    public void theScreensaverOpensAfterTheIdleDelayAndClosesWithItsPasscode() throws Exception {
        TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, Arrays.asList("passcode"));
        TabBarActivity tabBar = ClockScreens.start(true);
        ClockScreens.awaitScreen(tabBar, PeopleListFragment.class);
        // What the kiosk settings screen keeps: a 30 s delay and a screensaver passcode.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putString("screensaverDelay", "30").putString("screensaverPasscode", "4321")
                .putBoolean("screensaverPasscodeEnabled", true).commit();

        tabBar.onUserInteraction();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29));
        assertEquals(null, shadowOf(tabBar).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.content.Intent next = shadowOf(tabBar).getNextStartedActivity();
        assertEquals(ScreensaverActivity.class.getName(), next.getComponent().getClassName());

        ScreensaverActivity screensaver = Robolectric.buildActivity(ScreensaverActivity.class, next).setup().get();
        TestBackend.await("layout", () -> true);
        screensaver.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        TestBackend.await("screensaver passcode", () -> screensaver.getSupportFragmentManager().findFragmentByTag("screensaverPasscodeDialog") != null);
        View keypad = ((DialogFragment) screensaver.getSupportFragmentManager().findFragmentByTag("screensaverPasscodeDialog")).requireView();
        type(keypad, "1111");
        assertTrue(!screensaver.isFinishing());
        type(keypad, "4321");
        TestBackend.await("screensaver closed", screensaver::isFinishing);
    }
}
