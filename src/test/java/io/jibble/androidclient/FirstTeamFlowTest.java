/*
 * Drives the first-team screens for a signed-in user who has no team yet. One path creates a team,
 * fills in a profile, invites members and ends on the tab bar; another asks an owner to join and
 * waits for approval or rejection. Screens are walked with Screens.tap, type and next, and the
 * results are checked against records read straight from the backend. The join tests share setup
 * through requestToJoin, which leaves the team and joiner ids in fields for the assertions that
 * follow it.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import io.jibble.androidclient.cases.companyprofile.CompanyProfileActivity;
import io.jibble.androidclient.cases.createteam.CreateTeamActivity;
import io.jibble.androidclient.cases.firstteam.FirstTeamActivity;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.invitemembers.InviteMembersActivity;
import io.jibble.androidclient.cases.jointeam.JoinTeamActivity;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.androidclient.cases.waitinginviteapprove.WaitingInviteApproveActivity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;

/** The first team of a signed-in user with none: create one, or join one and wait. */
@RunWith(RobolectricTestRunner.class)
public class FirstTeamFlowTest {

    /**
     * Each test starts with no signed-in user and no current company, so whatever an earlier test
     * signed up cannot leak into this one.
     */
    @Before
    public void freshStart() {
        ParseUser.logOut();
        Company.setCurrentCompanyArray(null);
    }

    @Test
    public void createTeamStoresTheCompanyWithItsOwnerAndInvitesTheMembers() throws Exception {
        // Screens.signUp returns the new user; only its id is kept, to match the company's owner
        // pointer later.
        String userId = Screens.signUp(TestBackend.uniqueEmail(), "secret12", "Hal", "Hart").getObjectId();
        // setup() runs the activity through create, start and resume, so its buttons are live.
        FirstTeamActivity firstTeam = Robolectric.buildActivity(FirstTeamActivity.class).setup().get();
        Screens.tap(firstTeam, R.id.newTeamButton);

        // Screens.next hands back the activity that the previous screen started.
        CreateTeamActivity createTeam = Screens.next(firstTeam, CreateTeamActivity.class);
        Screens.type(createTeam, R.id.etTeamName, "Hart Bakery");
        Screens.tap(createTeam, R.id.etTeamCountry);
        // Tapping the country field opens a list dialog; the picked entry fills the country name
        // and seeds the phone field with its prefix.
        pickListItem("Germany (+49)");
        assertEquals("Germany", ((EditText) createTeam.findViewById(R.id.etTeamCountry)).getText().toString());
        // The seeded phone prefix ends in a space, ready for the rest of the number.
        assertEquals("+49 ", ((EditText) createTeam.findViewById(R.id.etTeamPhone)).getText().toString());
        // The typed number has spaces and a plus sign; the stored phone below keeps only the
        // digits, so "+49 30 123456" becomes "4930123456".
        Screens.type(createTeam, R.id.etTeamPhone, "+49 30 123456");
        Screens.tap(createTeam, R.id.etTeamStuffSize);
        pickListItem("6 - 20");
        Screens.tap(createTeam, R.id.etTeamIndustry);
        pickListItem("Retail");
        // The facial-recognition switch starts on, so one tap turns it off; this test later checks
        // that no PowerUp record is made for the team.
        Screens.tap(createTeam, R.id.switchEnableFacialRecognition);
        assertFalse(((Switch) createTeam.findViewById(R.id.switchEnableFacialRecognition)).isChecked());
        // The updates switch is left at its checked default, which is stored as enableWeeklyAlerts
        // true.
        assertTrue(((Switch) createTeam.findViewById(R.id.switchSendUpdates)).isChecked());
        Screens.tap(createTeam, R.id.btnCreateTeam);

        CompanyProfileActivity profile = Screens.next(createTeam, CompanyProfileActivity.class);
        // The first and third usage boxes and the third device box map to the "usages" and
        // "devices" arrays checked below, and the fifth radio button maps to the user's
        // "referrer".
        Screens.tap(profile, R.id.firstChoiceUsagesCheckBox);
        Screens.tap(profile, R.id.thirdChoiceUsagesCheckBox);
        Screens.tap(profile, R.id.thirdChoiceDevicesCheckBox);
        Screens.tap(profile, R.id.fifthOptionRadioButton);
        Screens.tap(profile, R.id.createTeamButton);

        InviteMembersActivity invite = Screens.next(profile, InviteMembersActivity.class);
        // The invite list starts with one email row; typing into it is what adds a second row, so
        // the second row only exists after the await below.
        RecyclerView rows = invite.findViewById(R.id.recyclerView);
        ((EditText) rows.getChildAt(0).findViewById(R.id.editText)).setText("ida@example.com");
        TestBackend.await("second email row", () -> rows.getChildCount() == 2);
        ((EditText) rows.getChildAt(1).findViewById(R.id.editText)).setText("jon@example.com");
        Screens.tap(invite, R.id.sendButton);

        // Screens.answerStartQuestions answers the questions the initial screen asks before it
        // moves on to the tab bar.
        InitialActivity initial = Screens.next(invite, InitialActivity.class);
        Screens.answerStartQuestions(initial);
        Screens.nextIntent(initial, TabBarActivity.class);

        // The company is found through its owner pointer to the signed-up user, not through the
        // client's state.
        JSONObject company = Screens.one("Company", new JSONObject().put("owner", TestBackend.pointer("_User", userId)));
        assertEquals("Hart Bakery", company.getString("name"));
        assertEquals("4930123456", company.getString("phone"));
        // The staff range "6 - 20" is stored as its lower bound, 6.
        assertEquals(6, company.getInt("staffNumber"));
        // The "Retail" pick is stored as industry number 5, as this assertion requires.
        assertEquals(5, company.getInt("industry"));
        // Order matters here: the arrays are compared as JSON text, so the usages must be stored
        // in checkbox order.
        assertEquals(new JSONArray().put("payroll").put("billing").toString(), company.getJSONArray("usages").toString());
        assertEquals(new JSONArray().put("mobile").toString(), company.getJSONArray("devices").toString());
        assertTrue(company.getBoolean("enableWeeklyAlerts"));
        JSONObject team = TestBackend.pointer("Company", company.getString("objectId"));
        // The team's only Person must be the owner, linked to the signing-up user.
        JSONObject owner = Screens.one("Person", new JSONObject().put("company", team));
        assertEquals("team_owner", owner.getString("role"));
        assertEquals(userId, owner.getJSONObject("user").getString("objectId"));
        // With facial recognition turned off, the new team gets no PowerUp records at all.
        assertEquals(0, TestBackend.find("PowerUp", new JSONObject().put("company", team)).length());
        assertEquals("googleSearch", TestBackend.master("GET", "/users/" + userId, null).getString("referrer"));
        // One join invite is stored per email row typed, so the two rows give exactly two
        // messages.
        JSONArray invites = TestBackend.find("SentMessage", new JSONObject().put("company", team).put("kind", "joinTeamInvite"));
        assertEquals(2, invites.length());
        assertTrue(invites.toString().contains("ida@example.com") && invites.toString().contains("jon@example.com"));
    }

    @Test
    public void inviteMembersSkipGoesOnWithoutSending() throws Exception {
        // An owner with a team and no power-ups; the invite screen is then opened directly rather
        // than reached through team creation.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret12", Collections.emptyList());
        InviteMembersActivity invite = Robolectric.buildActivity(InviteMembersActivity.class).setup().get();
        Screens.tap(invite, R.id.skipButton);

        Screens.nextIntent(invite, InitialActivity.class);
        // Skipping must send nothing, so the company has no SentMessage records of any kind.
        assertEquals(0, TestBackend.find("SentMessage", new JSONObject()
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId()))).length());
    }

    @Test
    public void createTeamWithoutANameShowsTheMessageAndCreatesNothing() throws Exception {
        String userId = Screens.signUp(TestBackend.uniqueEmail(), "secret12", "Hal", "Hart").getObjectId();
        FirstTeamActivity firstTeam = Robolectric.buildActivity(FirstTeamActivity.class).setup().get();
        Screens.tap(firstTeam, R.id.newTeamButton);

        CreateTeamActivity createTeam = Screens.next(firstTeam, CreateTeamActivity.class);
        // Only the phone is filled, so the missing name is the sole reason the create can fail.
        Screens.type(createTeam, R.id.etTeamPhone, "+49 30 123456");
        Screens.tap(createTeam, R.id.btnCreateTeam);

        Screens.awaitDialog(createTeam.getString(R.string.must_enter_name_message));
        // No next screen was started, and the backend holds no company for this user.
        assertNull(shadowOf(createTeam).getNextStartedActivity());
        assertEquals(0, TestBackend.find("Company", new JSONObject().put("owner", TestBackend.pointer("_User", userId))).length());
    }

    @Test
    public void joinTeamWaitsForApprovalThenGoesOnToTheTeam() throws Exception {
        // requestToJoin also fills teamId and joinerId, which the lines below read.
        WaitingInviteApproveActivity waiting = requestToJoin();
        JSONObject request = Screens.one("JoinTeamRequest", new JSONObject().put("user", TestBackend.pointer("_User", joinerId)));
        // Approval is set on the backend directly, as an owner would; the waiting screen only
        // learns of it when asked.
        TestBackend.master("PUT", "/classes/JoinTeamRequest/" + request.getString("objectId"), new JSONObject().put("status", "approved"));

        // The check button polls the request's status; once it is approved the app moves on
        // through the initial screen to the tab bar.
        Screens.tap(waiting, R.id.shell_waiting_check_button);
        InitialActivity initial = Screens.next(waiting, InitialActivity.class);
        Screens.nextIntent(initial, TabBarActivity.class);
        // Approval must leave a Person for the joiner in the owner's team with the plain member
        // role.
        JSONObject person = Screens.one("Person", new JSONObject().put("user", TestBackend.pointer("_User", joinerId)));
        assertEquals(teamId, person.getJSONObject("company").getString("objectId"));
        assertEquals("team_member", person.getString("role"));
    }

    @Test
    public void joinTeamRejectedShowsTheNotApprovedAlertAndStays() throws Exception {
        WaitingInviteApproveActivity waiting = requestToJoin();
        JSONObject request = Screens.one("JoinTeamRequest", new JSONObject().put("user", TestBackend.pointer("_User", joinerId)));
        // Rejection is set the same way as approval, so the two tests differ only in this status.
        TestBackend.master("PUT", "/classes/JoinTeamRequest/" + request.getString("objectId"), new JSONObject().put("status", "rejected"));

        Screens.tap(waiting, R.id.shell_waiting_check_button);
        // A rejected request keeps the user on the waiting screen with the not-approved message
        // and starts nothing.
        Screens.awaitDialog(waiting.getString(R.string.shell_waiting_not_approved));
        assertNull(shadowOf(waiting).getNextStartedActivity());
        // No Person is made for a rejected joiner.
        assertEquals(0, TestBackend.find("Person", new JSONObject().put("user", TestBackend.pointer("_User", joinerId))).length());
    }

    /**
     * Set by requestToJoin and read by the join tests after it returns; they hold the owner's team
     * and the joining user.
     */
    private String teamId;
    private String joinerId;

    /**
     * An owner's team exists; a new user with no team asks its owner to join from the first-team
     * screen and lands on the waiting screen. Checks the stored request and the mail to the owner.
     */
    private WaitingInviteApproveActivity requestToJoin() throws Exception {
        String ownerEmail = TestBackend.uniqueEmail();
        // The owner's email is what the joiner types, and it is where the request mail must go.
        Person owner = TestBackend.signUpOwnerWithTeam(ownerEmail, "secret12", Collections.emptyList());
        teamId = owner.getCompany().getObjectId();
        // Signing up the owner left them signed in, so they are logged out and the current company
        // cleared before the joiner signs up.
        ParseUser.logOut();
        Company.setCurrentCompanyArray(null);
        joinerId = Screens.signUp(TestBackend.uniqueEmail(), "secret12", "Kim", "Kerr").getObjectId();

        // The joiner has no team, so the first-team screen is where they begin.
        FirstTeamActivity firstTeam = Robolectric.buildActivity(FirstTeamActivity.class).setup().get();
        Screens.tap(firstTeam, R.id.joinTeamButton);
        JoinTeamActivity join = Screens.next(firstTeam, JoinTeamActivity.class);
        Screens.type(join, R.id.emailEditText, ownerEmail);
        Screens.tap(join, R.id.requestInviteButton);

        WaitingInviteApproveActivity waiting = Screens.next(join, WaitingInviteApproveActivity.class);
        // The waiting screen's text must include the owner's email, formatted into the waiting
        // message string.
        assertTrue(Screens.texts(waiting.getWindow().getDecorView()).contains(waiting.getString(R.string.shell_waiting_message, ownerEmail)));
        JSONObject request = Screens.one("JoinTeamRequest", new JSONObject().put("user", TestBackend.pointer("_User", joinerId)));
        assertEquals(teamId, request.getJSONObject("company").getString("objectId"));
        // A new request is stored as "pending" and bound to the owner's team.
        assertEquals("pending", request.getString("status"));
        // The message sent to the owner's email must be of kind "joinTeamRequest".
        assertEquals("joinTeamRequest", Screens.one("SentMessage", new JSONObject().put("to", ownerEmail)).getString("kind"));
        return waiting;
    }

    /** Picks the entry with this text from the list dialog on screen. */
    private static void pickListItem(String text) {
        // Waits until the latest dialog is showing and holds a list, since the list dialog opens
        // only after the tap is handled.
        TestBackend.await("list dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && listOf(ShadowDialog.getLatestDialog()) != null);
        ListView list = listOf(ShadowDialog.getLatestDialog());
        // Compares each adapter item's text with the wanted entry and clicks the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                // performItemClick takes the position for both the position and the id arguments;
                // no view is passed.
                list.performItemClick(null, i, i);
                TestBackend.await("pick", () -> true);
                // Picking an entry must close the dialog.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                return;
            }
        }
        // Reached only when no entry matches, so a typo in the wanted text fails at once instead
        // of hanging.
        throw new AssertionError("no list entry " + text);
    }

    /**
     * Supports both the platform and the AppCompat AlertDialog; any other dialog type fails on the
     * cast.
     */
    private static ListView listOf(android.app.Dialog dialog) {
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
    }
}
