/*
 * Robolectric tests drive the kiosk screens end to end against a test backend. They seed a team
 * through the app's own services and master-key REST calls, then start the tab bar and tap lists,
 * keypads and dialogs. Afterwards they read stored records back to check what the screens saved.
 * The static helpers chain into flows that several tests share, e.g. kioskSignedInOnLoginScreen,
 * then openSettings or openKioskSettings, then closeKioskSettings to get back to the people list.
 * Waiting is done with TestBackend.await conditions, except for the screensaver delay, which
 * advances the main looper's clock. Each test signs up its own owner under a fresh email from
 * TestBackend.uniqueEmail.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.confirmtimeentry.ConfirmTimeEntryFragment;
import io.jibble.androidclient.cases.adminpassword.AdminPasswordFragment;
import io.jibble.androidclient.cases.disabledscreen.DisabledScreenFragment;
import io.jibble.androidclient.cases.login.LoginActivity;
import io.jibble.androidclient.cases.kiosksettings.KioskSettingsFragment;
import io.jibble.androidclient.cases.kiosksettings.KioskSettingsToolbarFragment;
import io.jibble.androidclient.cases.settings.SettingsFragment;
import io.jibble.androidclient.cases.settings.SettingsToolbarFragment;
import io.jibble.androidclient.cases.screensaver.ScreensaverActivity;
import io.jibble.androidclient.cases.peoplelist.PeopleListFragment;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.OnboardNewMemberService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

/** The kiosk, from the start of the app as a device answered "kiosk". */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    /**
     * Runs after every test and hands the clean-up of started screens to ClockScreens.closeAll.
     */
    @org.junit.After
    public void closeScreens() {
        ClockScreens.closeAll();
    }

    /**
     * The one password for the owner and every member account; the login screen and the admin
     * password screen are also filled with it, so every account a test signs in with must be
     * signed up with it.
     */
    static final String PASSWORD = "secret1";

    /**
     * An owner's team with the members Bo Baker (clocked in), Cy Carter and Di Dancer, each with
     * an account of their own and the passcode 1234.
     */
    static Person teamOfThree(List<String> powerUps) throws Exception {
        // Each name is split on its single space: index 0 is the first name and index 1 the last
        // name.
        String[] names = {"Bo Baker", "Cy Carter", "Di Dancer"};
        String[] emails = new String[3];
        for (int i = 0; i < 3; i++) {
            // Members first get user accounts of their own, each under a fresh email; the callback
            // stores either the user or the error in signedUp, which is handed to
            // TestBackend.awaitValue.
            emails[i] = TestBackend.uniqueEmail();
            AtomicReference<Object> signedUp = new AtomicReference<>();
            new UserService().signUp(emails[i], PASSWORD, names[i].split(" ")[0], names[i].split(" ")[1], 0, "Europe/Berlin",
                    (user, e) -> signedUp.set(e == null ? user : e));
            TestBackend.awaitValue("member sign up", signedUp);
        }
        // The owner and the team are created only after the three member accounts exist, and
        // teamId is read from the owner's company.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, powerUps);
        String teamId = owner.getCompany().getObjectId();
        // Each earlier email is then attached to the team; createNewMember returns a list whose
        // first element is a map holding the new Person's teamMemberId.
        for (int i = 0; i < 3; i++) {
            String name = names[i];
            String[] parts = name.split(" ");
            List<?> created = new OnboardNewMemberService().createNewMember(teamId, parts[0], parts[1], emails[i], "");
            String memberId = (String) ((Map<?, ?>) created.get(0)).get("teamMemberId");
            // Passcodes are written with the master key straight into the Person row, and every
            // member gets 1234.
            TestBackend.master("PUT", "/classes/Person/" + memberId, new JSONObject().put("passcode", "1234"));
            // Only Bo (i == 0) gets a TimeEntry with action 1, dated 600 seconds ago. The list
            // tests then expect In (1) and Out (3), the owner counting as the third person out.
            if (i == 0) {
                TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("action", 1)
                        .put("date", new JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().minusSeconds(600).toString()))
                        .put("person", TestBackend.pointer("Person", memberId)));
            }
        }
        // The selfie-disabled default is set on the app context before the caller starts any kiosk
        // screen.
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        return owner;
    }

    /**
     * Reads the name text of each laid-out child of the RecyclerView. Children without a
     * personNameTextView are skipped, and rows that are not laid out are not counted, since
     * getChildCount covers attached children only.
     */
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

    /**
     * Inside the condition, the list is measured and laid out at exactly 1080 by 1920 pixels on
     * every check, so newly bound rows become children before names counts them. The wait ends
     * only at exactly count names, e.g. 4 for the owner and three members, or 1 after a search.
     */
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
        // The four rows are the three members and the owner; the tab captions fill in separately,
        // so In (1) is awaited before All and Out are asserted.
        awaitRows(root, 4);
        TestBackend.await("counts", () -> "In (1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals("All (4)", tabs.getTabAt(0).getText().toString());
        assertEquals("Out (3)", tabs.getTabAt(2).getText().toString());

        ((EditText) root.findViewById(R.id.searchTermEditText)).setText("carter");
        // Lower-case "carter" matches Cy Carter alone, so the search ignores case.
        View found = awaitRows(root, 1);
        assertEquals(Arrays.asList("Cy Carter"), names(found));
        // The fast scroller's bubble shows the row's section letter.
        assertEquals("C", ((com.futuremind.recyclerviewfastscroll.SectionTitleProvider) ((RecyclerView) found).getAdapter()).getSectionTitle(0));
        ((EditText) root.findViewById(R.id.searchTermEditText)).setText("");
        // Clearing the search brings all four rows back before the tabs are checked.
        awaitRows(root, 4);

        // Tab 1 filters to people clocked in and tab 2 to people clocked out, with an empty search
        // term.
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("Bo Baker"), names(awaitRows(root, 1)));
        tabs.getTabAt(2).select();
        List<String> out = names(awaitRows(root, 3));
        // Membership checks only, since the order of the Out list is not asserted.
        assertTrue(out.contains("Cy Carter") && out.contains("Di Dancer") && !out.contains("Bo Baker"));
    }

    /** Taps the member's row in the kiosk list and waits for the confirm screen. */
    static View tapMember(TabBarActivity tabBar, String name) {
        // tapRow waits for exactly four rows, so this helper only fits the team that teamOfThree
        // builds.
        tapRow(tabBar, name);
        return ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView();
    }

    /**
     * Precondition: the kiosk list shows four people. The first row whose text equals name exactly
     * is clicked; otherwise an AssertionError names the member.
     */
    static void tapRow(TabBarActivity tabBar, String name) {
        View root = ClockScreens.awaitScreen(tabBar, PeopleListFragment.class).requireView();
        RecyclerView list = (RecyclerView) awaitRows(root, 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.personNameTextView);
            if (name.equals(row.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Confirms on the confirm screen and waits for the member passcode dialog. */
    static View confirmAndAwaitPasscode(TabBarActivity tabBar, View confirm) {
        ClockScreens.confirm(confirm);
        // The screen is read once after the confirm tap, and the passcode dialog is found among
        // its child fragments under the tag "passcodeDialog". The view returned is the dialog's
        // keypad.
        Fragment screen = ClockScreens.screen(tabBar);
        TestBackend.await("passcode dialog", () -> screen.getChildFragmentManager().findFragmentByTag("passcodeDialog") != null);
        return ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("passcodeDialog")).requireView();
    }

    /**
     * Each char picks its button by digit - '0', e.g. '4' gives index 4, fourButton; any character
     * outside '0' to '9' falls outside the array.
     */
    static void type(View keypad, String digits) {
        int[] keys = {R.id.zeroButton, R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton,
                R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.eightButton, R.id.nineButton};
        for (char digit : digits.toCharArray()) {
            keypad.findViewById(keys[digit - '0']).performClick();
        }
        // The condition is already true when this wait starts; callers assert the result of the
        // taps as soon as it returns.
        TestBackend.await("keypad", () -> true);
    }

    /**
     * Looks up the member by first name within the owner's company and returns the objectId of the
     * first match; with no match, getJSONObject(0) throws a JSONException.
     */
    static String memberId(Person owner, String firstName) throws Exception {
        return TestBackend.find("Person", new JSONObject().put("firstName", firstName)
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId()))).getJSONObject(0).getString("objectId");
    }

    /** Signs the current user in again on the kiosk's login screen (which keeps the password's hash) and starts the kiosk. */
    static TabBarActivity kioskSignedInOnLoginScreen() {
        return kioskSignedInOnLoginScreen(PeopleListFragment.class);
    }

    static TabBarActivity kioskSignedInOnLoginScreen(Class<? extends Fragment> firstScreen) {
        // The email is read before logOut, because after it there is no current user to read it
        // from.
        String email = com.parse.ParseUser.getCurrentUser().getEmail();
        com.parse.ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // Sign-in counts as done once the login screen has started a next activity, which is only
        // peeked at. The tab bar is then started directly and awaited until firstScreen shows,
        // e.g. DisabledScreenFragment for a cancelled team.
        TestBackend.await("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
        TabBarActivity tabBar = ClockScreens.start(true);
        ClockScreens.awaitScreen(tabBar, firstScreen);
        return tabBar;
    }

    /** The Settings tab, the admin password, then Settings' kiosk mode row. */
    static KioskSettingsFragment openKioskSettings(TabBarActivity tabBar) {
        // openSettings has already waited for Settings to finish loading, so the kioskMode row is
        // clicked on a settled screen. The kiosk settings fragment is a child of the toolbar
        // fragment and is awaited after it.
        openSettings(tabBar).findPreference("kioskMode").performClick();
        KioskSettingsToolbarFragment kiosk = ClockScreens.awaitScreen(tabBar, KioskSettingsToolbarFragment.class);
        TestBackend.await("kiosk settings", () -> kiosk.getChildFragmentManager().findFragmentById(R.id.kioskSettingsFragment) != null);
        return (KioskSettingsFragment) kiosk.getChildFragmentManager().findFragmentById(R.id.kioskSettingsFragment);
    }

    /** The Settings tab and the admin password, once Settings has loaded. */
    static SettingsFragment openSettings(TabBarActivity tabBar) {
        // Settings sits behind the admin password screen, which takes the owner's PASSWORD.
        ClockScreens.tapTab(tabBar, R.id.shell_tab_settings);
        View admin = ClockScreens.awaitScreen(tabBar, AdminPasswordFragment.class).requireView();
        ((EditText) admin.findViewById(R.id.shell_admin_password_edit_text)).setText(PASSWORD);
        admin.findViewById(R.id.shell_admin_password_continue_button).performClick();
        SettingsToolbarFragment settings = ClockScreens.awaitScreen(tabBar, SettingsToolbarFragment.class);
        TestBackend.await("settings", () -> settings.getChildFragmentManager().findFragmentById(R.id.shell_settings_fragment) != null);
        // Waiting for the fragment alone is not enough: Settings keeps a progress dialog up while
        // loading, and preference clicks are made only once it is gone.
        TestBackend.await("settings loaded", () -> !settingsLoading());
        return (SettingsFragment) settings.getChildFragmentManager().findFragmentById(R.id.shell_settings_fragment);
    }

    static boolean settingsLoading() {
        // True while any ProgressDialog recorded by the shadow is still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** Makes a change on the Settings screen and waits until its loading indicator has come and gone, as a user would. */
    static void awaitSettingsReload(Runnable change) {
        // Counting ProgressDialogs before the change lets the wait tell a new load from an old
        // one. With 2 before, a third must have been shown and none may still be showing, so the
        // wait cannot end before the reload has started.
        long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).count();
        change.run();
        TestBackend.await("settings reloaded", () -> !settingsLoading()
                && ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).count() > shown);
    }

    /** Back from the kiosk settings, then the In/Out tab's people list. */
    static void closeKioskSettings(TabBarActivity tabBar) {
        // Back leaves kiosk settings for the Settings toolbar screen; the In/Out tab is then
        // tapped to reach the people list.
        tabBar.onBackPressed();
        ClockScreens.awaitScreen(tabBar, SettingsToolbarFragment.class);
        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);
        ClockScreens.awaitScreen(tabBar, PeopleListFragment.class);
    }

    /** Turns on the kiosk settings' "passcode enabled" switch (the kiosk answer turns it off). */
    static TabBarActivity kioskWithPasscodes() {
        TabBarActivity tabBar = kioskSignedInOnLoginScreen();
        // A single click toggles the switch, so this relies on the switch being off when the kiosk
        // starts.
        openKioskSettings(tabBar).findPreference("passcodeEnabled").performClick();
        closeKioskSettings(tabBar);
        return tabBar;
    }

    /**
     * find throws checked exceptions, which the lambda cannot pass on, so they are rethrown as
     * AssertionErrors.
     */
    static void awaitCount(String className, JSONObject where, int count) {
        TestBackend.await(count + " " + className, () -> {
            try {
                // The condition is met only at exactly count rows, not at count or more.
                return TestBackend.find(className, where).length() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aWrongMemberPasscodeStaysAndTheRightOneClocksIn() throws Exception {
        Person owner = teamOfThree(Arrays.asList("passcode"));
        // Cy's Person id is fetched before the kiosk starts, to query his TimeEntry rows later.
        String cy = memberId(owner, "Cy");
        TabBarActivity tabBar = kioskWithPasscodes();
        View confirm = tapMember(tabBar, "Cy Carter");
        View keypad = confirmAndAwaitPasscode(tabBar, confirm);

        // A wrong code leaves the keypad attached and stores nothing for Cy.
        type(keypad, "9999");
        assertTrue(keypad.isAttachedToWindow());
        assertEquals(0, TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", cy))).length());

        // 1234 is the passcode teamOfThree set, so this code must store Cy's clock-in under the
        // owner's company.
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

    /** A kiosk serving two teams: Cy, in both, is asked for the team and clocks in on the one picked. */
    @Test
    public void aMemberOfTwoServedTeamsPicksTheTeamToClockIn() throws Exception {
        Person owner = teamOfThree(Arrays.asList("passcode"));
        // The first team's name is kept, to find it among the teams the kiosk offers.
        String first = owner.getCompany().getName();
        // Cy's email is read from his Person row, so the same account can join the second team.
        String cyEmail = TestBackend.find("Person", new JSONObject().put("objectId", memberId(owner, "Cy"))).getJSONObject(0).getString("email");
        AtomicReference<Object> created = new AtomicReference<>();
        new CompanyService().createCompany("Second Team", "EUR", "+49 30 1234", 6, 3, true, Arrays.asList("time_tracking"),
                Arrays.asList("phone"), Arrays.asList("passcode"), (company, e) -> created.set(e == null ? company : e), App.getContext());
        String second = ((Company) TestBackend.awaitValue("second team", created)).getObjectId();
        List<?> added = new OnboardNewMemberService().createNewMember(second, "Cy", "Carter", cyEmail, "");
        // cyThere is Cy's Person row in the second team, which is where the clock-in is expected.
        String cyThere = (String) ((Map<?, ?>) added.get(0)).get("teamMemberId");

        TabBarActivity tabBar = kioskSignedInOnLoginScreen();
        SettingsFragment settings = openSettings(tabBar);
        // Turning the multi-team switch on reloads Settings, and only after that is the
        // multiSelectCompanyId row visible.
        awaitSettingsReload(() -> settings.findPreference("multiTeamInOneKiosk").performClick());
        assertTrue(settings.findPreference("multiSelectCompanyId").isVisible());
        settings.findPreference("multiSelectCompanyId").performClick();
        TestBackend.await("teams dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog teams = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 1 are clicked only when unchecked, because a click on a multi-choice item
        // toggles it; both teams end up checked.
        for (int i = 0; i < 2; i++) {
            if (!teams.getListView().isItemChecked(i)) {
                teams.getListView().performItemClick(null, i, i);
            }
        }
        // The positive button saves the selection, and the change triggers another Settings
        // reload.
        awaitSettingsReload(() -> Screens.click(teams, android.content.DialogInterface.BUTTON_POSITIVE));
        ClockScreens.tapTab(tabBar, R.id.shell_tab_in_out);

        tapRow(tabBar, "Cy Carter");
        // Cy belongs to both served teams, so tapping his row opens a team choice dialog before
        // the confirm screen.
        android.widget.ListView choice = ((androidx.appcompat.app.AlertDialog) Screens.awaitDialog(
                tabBar.getString(R.string.show_team_selection_dialog_title))).getListView();
        List<Object> offered = Arrays.asList(choice.getItemAtPosition(0), choice.getItemAtPosition(1));
        assertTrue(offered.contains(first) && offered.contains("Second Team"));
        // The second team is picked by its position among the offered items, so the test does not
        // depend on the order in which they are offered.
        choice.performItemClick(null, offered.indexOf("Second Team"), 0);
        ClockScreens.confirm(ClockScreens.awaitScreen(tabBar, ConfirmTimeEntryFragment.class).requireView());
        awaitCount("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", cyThere)), 1);
        JSONObject entry = TestBackend.find("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", cyThere))).getJSONObject(0);
        assertEquals(second, entry.getJSONObject("company").getString("objectId"));
    }

    @Test
    public void threeWrongPasscodesOfferRecoveryByEmailBySmsOnceAMinuteAndByTheAdminPasscode() throws Exception {
        Person owner = teamOfThree(Arrays.asList("passcode"));
        String di = memberId(owner, "Di");
        // Di gets a mobile number so SMS recovery has a target, and the owner gets passcode 5678,
        // which is used later as the admin passcode.
        TestBackend.master("PUT", "/classes/Person/" + di, new JSONObject().put("mobilePhone", "+491701234567"));
        TestBackend.master("PUT", "/classes/Person/" + owner.getObjectId(), new JSONObject().put("passcode", "5678"));
        TabBarActivity tabBar = kioskWithPasscodes();
        View keypad = confirmAndAwaitPasscode(tabBar, tapMember(tabBar, "Di Dancer"));
        // Three wrong codes in a row bring up the forgot passcode dialog on the same screen.
        type(keypad, "0000");
        type(keypad, "1111");
        type(keypad, "2222");
        Fragment screen = ClockScreens.screen(tabBar);
        TestBackend.await("forgot passcode", () -> screen.getChildFragmentManager().findFragmentByTag("forgotPasscodeDialog") != null);
        View forgot = ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("forgotPasscodeDialog")).requireView();

        forgot.findViewById(R.id.emailButton).performClick();
        JSONObject passcodeMessages = new JSONObject().put("kind", "passcode").put("person", TestBackend.pointer("Person", di));
        // Counts the SentMessage rows of kind passcode for Di; the first one is the email, which
        // carries her passcode 1234.
        awaitCount("SentMessage", passcodeMessages, 1);
        JSONObject mail = TestBackend.find("SentMessage", passcodeMessages).getJSONObject(0);
        assertEquals("email", mail.getString("channel"));
        assertTrue(mail.getString("text").contains("1234"));

        forgot.findViewById(R.id.smsButton).performClick();
        // A copy of the filter is narrowed to the sms channel, so passcodeMessages stays unchanged
        // for the total count.
        awaitCount("SentMessage", new JSONObject(passcodeMessages.toString()).put("channel", "sms"), 1);
        // A second SMS tap within the minute shows the only_one_forget_sms dialog and sends
        // nothing: the total stays at 2, one email and one SMS.
        forgot.findViewById(R.id.smsButton).performClick();
        Screens.awaitDialog(tabBar.getString(R.string.only_one_forget_sms));
        assertEquals(2, TestBackend.find("SentMessage", passcodeMessages).length());

        // The admin route opens a new passcodeDialog, and the owner's 5678 clocks Di in, leaving
        // one TimeEntry for her.
        forgot.findViewById(R.id.adminPasswordButton).performClick();
        TestBackend.await("admin passcode", () -> screen.getChildFragmentManager().findFragmentByTag("passcodeDialog") != null);
        type(((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("passcodeDialog")).requireView(), "5678");
        awaitCount("TimeEntry", new JSONObject().put("person", TestBackend.pointer("Person", di)), 1);
    }

    @Test
    public void aWrongAdminPasswordShowsItsErrorAndSignOutSignsOut() throws Exception {
        TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, Arrays.asList("passcode"));
        TabBarActivity tabBar = kioskSignedInOnLoginScreen();
        ClockScreens.tapTab(tabBar, R.id.shell_tab_settings);
        View admin = ClockScreens.awaitScreen(tabBar, AdminPasswordFragment.class).requireView();
        EditText password = admin.findViewById(R.id.shell_admin_password_edit_text);
        // A wrong password sets the field's error text and leaves the admin password screen in
        // place.
        password.setText("wrong-password");
        admin.findViewById(R.id.shell_admin_password_continue_button).performClick();
        TestBackend.await("error", () -> password.getError() != null);
        assertEquals(tabBar.getString(R.string.shell_admin_password_incorrect), password.getError().toString());
        assertTrue(ClockScreens.screen(tabBar) instanceof AdminPasswordFragment);

        admin.findViewById(R.id.shell_admin_password_sign_out_button).performClick();
        // In this confirmation dialog the negative button goes ahead with signing out, as the
        // checks below show.
        Screens.click(Screens.awaitDialog(tabBar.getString(R.string.are_you_sure_signout)), android.content.DialogInterface.BUTTON_NEGATIVE);
        // Signing out ends with no current Parse user, InitialActivity started and the tab bar
        // finishing.
        Screens.nextIntent(tabBar, io.jibble.androidclient.cases.initial.InitialActivity.class);
        assertEquals(null, com.parse.ParseUser.getCurrentUser());
        assertTrue(tabBar.isFinishing());
    }

    /** Kiosk settings: the screensaver's delay and passcode, and hide log, as the screen sets them. */
    @Test
    public void kioskSettingsSetTheScreensaverAndHideTheLog() throws Exception {
        TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, Arrays.asList("passcode"));
        TabBarActivity tabBar = kioskSignedInOnLoginScreen();
        KioskSettingsFragment settings = openKioskSettings(tabBar);
        // The delay and the screensaver passcode switch are set first; the passcode row is then
        // clicked to enter the code.
        screensaverAfter30SecondsWithPasscode(settings);
        settings.findPreference("screensaverPasscode").performClick();
        TestBackend.await("passcode", () -> settings.getParentFragmentManager().findFragmentByTag("changePasscodeDialog") != null);
        // The change passcode dialog sits in the parent fragment manager, not among the settings
        // fragment's children. Its summary then shows the new code, 4321.
        type(((DialogFragment) settings.getParentFragmentManager().findFragmentByTag("changePasscodeDialog")).requireView(), "4321");
        assertEquals("4321", String.valueOf(settings.findPreference("screensaverPasscode").getSummary()));
        assertTrue(tabBar.findViewById(R.id.shell_tab_log).isEnabled());
        // The Log tab is enabled until hideLog is clicked.
        settings.findPreference("hideLog").performClick();
        TestBackend.await("log hidden", () -> !tabBar.findViewById(R.id.shell_tab_log).isEnabled());
        closeKioskSettings(tabBar);

        ScreensaverActivity screensaver = screensaverTouchedAfterItsDelay(tabBar);
        View keypad = ((DialogFragment) screensaver.getSupportFragmentManager().findFragmentByTag("screensaverPasscodeDialog")).requireView();
        // A wrong code keeps the screensaver open; only 4321 closes it.
        type(keypad, "1111");
        assertTrue(!screensaver.isFinishing());
        type(keypad, "4321");
        TestBackend.await("screensaver closed", screensaver::isFinishing);
    }

    /** With the kiosk settings' member passcodes switch on, a member's passcode closes the screensaver. */
    @Test
    public void aMembersPasscodeClosesTheScreensaverOnceMemberPasscodesAreOn() throws Exception {
        // Every member's passcode is 1234, as teamOfThree sets it.
        teamOfThree(Arrays.asList("passcode"));
        TabBarActivity tabBar = kioskSignedInOnLoginScreen();
        KioskSettingsFragment settings = openKioskSettings(tabBar);
        screensaverAfter30SecondsWithPasscode(settings);
        settings.findPreference("memberPasscodeEnabled").performClick();
        closeKioskSettings(tabBar);

        ScreensaverActivity screensaver = screensaverTouchedAfterItsDelay(tabBar);
        View keypad = ((DialogFragment) screensaver.getSupportFragmentManager().findFragmentByTag("screensaverPasscodeDialog")).requireView();
        // The members' passcodes load in the background: typed until they are there.
        TestBackend.await("screensaver closed", () -> {
            // Each retry types all four digits afresh.
            type(keypad, "1234");
            return screensaver.isFinishing();
        });
    }

    /** Picks the 30-second screensaver delay and turns on the screensaver passcode. */
    static void screensaverAfter30SecondsWithPasscode(KioskSettingsFragment settings) {
        // Item 1 of the delay list is the 30-second choice, which the summary text awaited below
        // confirms.
        settings.findPreference("screensaverDelay").performClick();
        TestBackend.await("delay choice", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestBackend.await("delay", () -> "After 30 seconds of inactivity".equals(String.valueOf(settings.findPreference("screensaverDelay").getSummary())));
        // One click turns the screensaver passcode switch on.
        settings.findPreference("screensaverPasscodeEnabled").performClick();
    }

    /** Lets the 30-second delay pass: the screensaver opens, and a touch asks for its passcode. */
    static ScreensaverActivity screensaverTouchedAfterItsDelay(TabBarActivity tabBar) {
        // onUserInteraction marks the last interaction, so the 29 and 2 seconds below count from
        // here.
        tabBar.onUserInteraction();
        // At 29 seconds no activity has started. Two more seconds, 31 in all, pass the 30-second
        // delay, so the screensaver must have started by then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29));
        assertEquals(null, shadowOf(tabBar).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // getNextStartedActivity consumes the intent, unlike the peek above.
        android.content.Intent next = shadowOf(tabBar).getNextStartedActivity();
        assertEquals(ScreensaverActivity.class.getName(), next.getComponent().getClassName());

        // The screensaver is built from the intent the tab bar sent, so it gets that intent's
        // extras.
        ScreensaverActivity screensaver = Robolectric.buildActivity(ScreensaverActivity.class, next).setup().get();
        TestBackend.await("layout", () -> true);
        // A single ACTION_UP touch at (10, 10) asks for the passcode, and the dialog is then found
        // by its tag.
        screensaver.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        TestBackend.await("screensaver passcode", () -> screensaver.getSupportFragmentManager().findFragmentByTag("screensaverPasscodeDialog") != null);
        return screensaver;
    }

    /** A cancelled team: each hide log change leads back to the trial-expired page, and the Log tab stays disabled. */
    @Test
    public void forACancelledTeamHideLogTurnedOnAndOffLeavesTheLogTabDisabled() throws Exception {
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, Arrays.asList("passcode"));
        // Marking the subscription cancelled with the master key makes the kiosk open on the
        // disabled screen instead of the people list.
        TestBackend.master("PUT", "/classes/Company/" + owner.getCompany().getObjectId(), new JSONObject().put("subscriptionCancelled", true));
        TabBarActivity tabBar = kioskSignedInOnLoginScreen(DisabledScreenFragment.class);
        // Two passes turn hideLog on and then off, and after each the kiosk returns to the
        // disabled screen.
        for (int i = 0; i < 2; i++) {
            openKioskSettings(tabBar).findPreference("hideLog").performClick();
            ClockScreens.awaitScreen(tabBar, DisabledScreenFragment.class);
        }
        // Even with hideLog back off, the Log tab stays disabled for a cancelled team.
        assertFalse(tabBar.findViewById(R.id.shell_tab_log).isEnabled());
    }
}
