/*
 * Drives the app's screens under Robolectric against the test backend, and checks both what the
 * screens show or start and what the backend then stores. Each test begins signed out with no
 * current team. It builds the first activity itself and follows the app from screen to screen
 * through the intents each activity starts, using the shared Screens and TestBackend helpers.
 * Backend state is checked by querying records such as _User, Person, JoinTeamInvite, SentMessage
 * and _Session. Unique emails keep each test's accounts apart.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import io.jibble.androidclient.cases.firstteam.FirstTeamActivity;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.login.LoginActivity;
import io.jibble.androidclient.cases.onboarding.OnboardingActivity;
import io.jibble.androidclient.cases.signup.SignUpActivity;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;

/** Start, onboarding, sign up, log in, password reset, invite link, no connection, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * Application context, used for string resources and for the connectivity system service.
     */
    private final Context context = App.getContext();

    /**
     * Parse's signed-in user outlives a test, so logging out makes every start route as for a
     * signed-out user unless the test itself signs someone in.
     */
    @Before
    public void freshStart() {
        ParseUser.logOut();
        // Clears the current team too, since a team left from another test could change where the
        // start routes.
        Company.setCurrentCompanyArray(null);
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @org.junit.After
    public void letSnackbarsRunOut() {
        Screens.letSnackbarsRunOut();
    }

    @Test
    public void firstStartShowsOnboardingCardsWhoseButtonsOpenLoginAndSignUp() {
        // With no signed-in user, the start leads to onboarding.
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        OnboardingActivity onboarding = Screens.next(initial, OnboardingActivity.class);

        ViewPager pager = onboarding.findViewById(R.id.onboarding_view_pager);
        LinearLayout dots = onboarding.findViewById(R.id.onboarding_dots);
        // There must be more than one card and exactly one dot per card, so the dot check below
        // has a second dot to compare.
        int cards = pager.getAdapter().getCount();
        assertTrue(cards > 1);
        assertEquals(cards, dots.getChildCount());
        // The first card shows the first entry of the onboarding titles array.
        String firstTitle = context.getResources().getStringArray(R.array.onboarding_members_titles)[0];
        assertTrue(Screens.texts(pager).contains(firstTitle));
        // After paging to the second card, the first and second dots must differ in colour.
        pager.setCurrentItem(1);
        TestBackend.await("dots", () -> true);
        assertNotEquals(((TextView) dots.getChildAt(0)).getCurrentTextColor(), ((TextView) dots.getChildAt(1)).getCurrentTextColor());

        // Both buttons are tapped on the same onboarding screen, and each tap must start its own
        // screen: login first, then sign-up.
        Screens.tap(onboarding, R.id.btnOnboardingLogin);
        Screens.nextIntent(onboarding, LoginActivity.class);
        Screens.tap(onboarding, R.id.btnOnboardingSignUp);
        Screens.nextIntent(onboarding, SignUpActivity.class);
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheFirstTeamScreen() throws Exception {
        // A unique email keeps this account from clashing with accounts left by other tests or
        // runs.
        String email = TestBackend.uniqueEmail();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Screens.type(signUp, R.id.shell_sign_up_email, email);
        Screens.type(signUp, R.id.shell_sign_up_first_name, "Erin");
        Screens.type(signUp, R.id.shell_sign_up_last_name, "Eagle");
        Screens.type(signUp, R.id.shell_sign_up_password, "longsecret");
        Screens.tap(signUp, R.id.shell_sign_up_button);

        Screens.nextIntent(signUp, FirstTeamActivity.class);
        // The stored _User is looked up by username, which sign-up sets to the email. It must
        // carry the typed names, be marked as signed up via android, and be the signed-in user.
        JSONObject user = Screens.one("_User", new JSONObject().put("username", email));
        assertEquals(email, user.getString("email"));
        assertEquals("Erin", user.getString("firstName"));
        assertEquals("Eagle", user.getString("lastName"));
        assertEquals("android", user.getString("signedUpVia"));
        assertEquals(user.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void signUpWithABadEmailShowsTheValidationMessageAndCreatesNothing() throws Exception {
        // The email has no at sign, so the form must reject it.
        String email = "no-at-sign.example.com";
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Screens.type(signUp, R.id.shell_sign_up_email, email);
        Screens.type(signUp, R.id.shell_sign_up_first_name, "Erin");
        Screens.type(signUp, R.id.shell_sign_up_last_name, "Eagle");
        Screens.type(signUp, R.id.shell_sign_up_password, "longsecret");
        Screens.tap(signUp, R.id.shell_sign_up_button);

        Screens.awaitText(signUp, "You must enter correct email address");
        // No screen is started, and no _User with that username exists afterwards.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals(0, TestBackend.find("_User", new JSONObject().put("username", email)).length());
    }

    @Test
    public void logInWithTheEmailInAnotherCaseLeadsThroughTheStartToTheFirstTeamScreen() throws Exception {
        String email = TestBackend.uniqueEmail();
        // Creates the account outside the screens and returns its object id.
        String userId = Screens.account(email, "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An upper case email must still match the account stored with the lower case one.
        Screens.type(login, R.id.emailEditText, email.toUpperCase());
        Screens.type(login, R.id.passwordEditText, "secret12");
        Screens.tap(login, R.id.loginButton);

        // A successful log-in goes back through the start, which sends a user without a team to
        // the first team screen.
        InitialActivity initial = Screens.next(login, InitialActivity.class);
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
        Screens.nextIntent(initial, FirstTeamActivity.class);
    }

    @Test
    public void logInWithAWrongPasswordShowsTheWrongCredentialsMessageAndStays() throws Exception {
        String email = TestBackend.uniqueEmail();
        Screens.account(email, "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.emailEditText, email);
        Screens.type(login, R.id.passwordEditText, "wrong-one");
        Screens.tap(login, R.id.loginButton);

        // The wrong-credentials string is shown, no screen is started and no user is signed in.
        Screens.awaitText(login, login.getString(R.string.email_or_password_incorrect));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void forgotPasswordSendsTheResetMailForThatEmail() throws Exception {
        String email = TestBackend.uniqueEmail();
        Screens.account(email, "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.emailEditText, email);
        // Only the email field is filled; the reset needs no password.
        Screens.tap(login, R.id.forgotPasswordButton);

        // The confirmation dialog joins the title, a colon, a line break and the email.
        Screens.awaitDialog(login.getString(R.string.dialog_password_reset_sent_title) + ": \n" + email);
        // The mail is found as a SentMessage record addressed to that email.
        JSONObject mail = Screens.one("SentMessage", new JSONObject().put("to", email));
        assertEquals("parseServer", mail.getString("kind"));
    }

    @Test
    public void inviteLinkForANewUserSignsUpIntoTheInvitingTeam() throws Exception {
        // The owner's sign-up leaves them signed in, so they are logged out and the team is
        // cleared before the link is opened.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret12", Collections.emptyList());
        String teamId = owner.getCompany().getObjectId();
        ParseUser.logOut();
        Company.setCurrentCompanyArray(null);
        String email = TestBackend.uniqueEmail();
        // The invite is created with master access as pending, and its token is the one the link
        // carries.
        String inviteId = TestBackend.master("POST", "/classes/JoinTeamInvite", new JSONObject()
                .put("company", TestBackend.pointer("Company", teamId)).put("email", email)
                .put("token", "tok-" + email).put("status", "pending")).getString("objectId");
        // The email is encoded for the query string, and %2B decodes to a plus, so the phone
        // arrives as +4930111. newUser=1 is the case that routes to sign-up.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("timeclock://invite?token=tok-" + email + "&firstName=Finn"
                + "&lastName=Fox&email=" + Uri.encode(email) + "&mobilePhone=%2B4930111&newUser=1"));
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class, link).setup().get();

        // The sign-up form comes prefilled with the link's email and names, so only the password
        // is typed.
        SignUpActivity signUp = Screens.next(initial, SignUpActivity.class);
        assertEquals(email, ((EditText) signUp.findViewById(R.id.shell_sign_up_email)).getText().toString());
        assertEquals("Finn", ((EditText) signUp.findViewById(R.id.shell_sign_up_first_name)).getText().toString());
        assertEquals("Fox", ((EditText) signUp.findViewById(R.id.shell_sign_up_last_name)).getText().toString());
        Screens.type(signUp, R.id.shell_sign_up_password, "longsecret");
        Screens.tap(signUp, R.id.shell_sign_up_button);

        Screens.nextIntent(signUp, FirstTeamActivity.class);
        // Signing up accepts the invite and makes the new user a team_member Person of the
        // inviting team.
        assertEquals("accepted", TestBackend.master("GET", "/classes/JoinTeamInvite/" + inviteId, null).getString("status"));
        String userId = ParseUser.getCurrentUser().getObjectId();
        JSONObject person = Screens.one("Person", new JSONObject().put("user", TestBackend.pointer("_User", userId)));
        assertEquals(teamId, person.getJSONObject("company").getString("objectId"));
        assertEquals("team_member", person.getString("role"));
        // The start now takes the new member of the team to the tab bar.
        Screens.nextIntent(Robolectric.buildActivity(InitialActivity.class).setup().get(), TabBarActivity.class);
    }

    @Test
    public void inviteLinkForAnExistingUserAcceptsTheInviteAndOpensLogin() throws Exception {
        // The team is set up as in the previous test, but here the invited person already has an
        // account.
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret12", Collections.emptyList());
        String teamId = owner.getCompany().getObjectId();
        ParseUser.logOut();
        Company.setCurrentCompanyArray(null);
        String email = TestBackend.uniqueEmail();
        // The account exists before the link is opened, and its object id forms the token.
        String userId = Screens.account(email, "secret12");
        String inviteId = TestBackend.master("POST", "/classes/JoinTeamInvite", new JSONObject()
                .put("company", TestBackend.pointer("Company", teamId)).put("email", email)
                .put("token", "tok-" + userId).put("status", "pending")).getString("objectId");

        // With newUser=0 and an empty phone, an existing user is routed to log-in instead of
        // sign-up.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("timeclock://invite?token=tok-" + userId
                + "&firstName=Dora&lastName=Dent&email=" + Uri.encode(email) + "&mobilePhone=&newUser=0"));
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class, link).setup().get();

        Screens.nextIntent(initial, LoginActivity.class);
        // The invite is accepted and the Person created before the user logs in, so just opening
        // the link joins the team.
        assertEquals("accepted", TestBackend.master("GET", "/classes/JoinTeamInvite/" + inviteId, null).getString("status"));
        JSONObject person = Screens.one("Person", new JSONObject().put("user", TestBackend.pointer("_User", userId)));
        assertEquals(teamId, person.getJSONObject("company").getString("objectId"));
        assertEquals("team_member", person.getString("role"));
    }

    @Test
    public void withoutAConnectionTheStartShowsTheAlertAndRetryRoutesOnceOnline() throws Exception {
        // A signed-in owner with a team, so the start can go straight on once it is online.
        TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret12", Collections.emptyList());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real mobile network info is kept so the connection can be restored later.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Marks the mobile network disconnected, so the start sees no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // The start stops at the no-connection alert and starts nothing.
        android.app.Dialog alert = Screens.awaitDialog(initial.getString(R.string.no_internet_conn_message));
        assertNull(shadowOf(initial).getNextStartedActivity());

        // The connection is restored before Retry is tapped, so the retried start goes on to its
        // start questions and then the tab bar.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        Screens.click(alert, DialogInterface.BUTTON_POSITIVE);
        Screens.answerStartQuestions(initial);
        Screens.nextIntent(initial, TabBarActivity.class);
    }

    @Test
    public void signOutFromTheFirstTeamScreenReturnsToTheStartWithNoUser() throws Exception {
        // A fresh account with no team; its object id is kept to check its sessions.
        String userId = Screens.signUp(TestBackend.uniqueEmail(), "secret12", "Gil", "Gray").getObjectId();
        FirstTeamActivity firstTeam = Robolectric.buildActivity(FirstTeamActivity.class).setup().get();
        Screens.tapText(firstTeam, firstTeam.getString(R.string.tv_toolbar_signout));
        // In this dialog, the negative button is the one that confirms signing out.
        Screens.click(Screens.awaitDialog(firstTeam.getString(R.string.are_you_sure_signout)), DialogInterface.BUTTON_NEGATIVE);

        // Signing out returns to the start with no user, which then leads to onboarding.
        InitialActivity initial = Screens.next(firstTeam, InitialActivity.class);
        assertNull(ParseUser.getCurrentUser());
        Screens.nextIntent(initial, OnboardingActivity.class);
        // No _Session record points to the user any more.
        assertEquals(0, TestBackend.find("_Session", new JSONObject().put("user", TestBackend.pointer("_User", userId))).length());
    }
}
