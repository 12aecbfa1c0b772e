/*
 * Calls the app's user and company services directly against the test backend, with no screens, in
 * one ordered sequence. Sign-up signs the user in, and team creation and team listing rely on
 * that. The two log-ins run after logging out. Each service reports through a callback, so every
 * step stores its result and error in an AtomicReference and waits until that is set.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.UserService;

/** Sign up, create a team, list the user's teams and log in, through the app's own services. */
@RunWith(RobolectricTestRunner.class)
public class BackendRoundTripTest {

    private final Context context = App.getContext();
    /**
     * The services are built directly, without any activity.
     */
    private final UserService userService = new UserService();
    private final CompanyService companyService = new CompanyService();

    @Test
    public void signUpCreateTeamListTeamsAndLogIn() throws Exception {
        String email = TestBackend.uniqueEmail();
        // Holds the user and error once the callback runs; await polls it until then.
        AtomicReference<Object[]> signedUp = new AtomicReference<>();
        userService.signUp(email, "secret1", "Ann", "Owner", 0, "Europe/Berlin", (user, e) -> signedUp.set(new Object[]{user, e}));
        TestBackend.await("sign up", () -> signedUp.get() != null);
        // A null error means the sign-up succeeded.
        assertNull(signedUp.get()[1]);

        AtomicReference<Object[]> created = new AtomicReference<>();
        companyService.createCompany("Ann's Bakery", "EUR", "+49 30 1234", 6, 3, true,
                Arrays.asList("time_tracking"), Arrays.asList("phone"), Collections.singletonList("activity"),
                (company, e) -> created.set(new Object[]{company, e}), context);
        TestBackend.await("create company", () -> created.get() != null);
        assertNull(created.get()[1]);
        Company company = (Company) created.get()[0];
        assertEquals("Ann's Bakery", company.getName());
        // A newly created team is on the free plan.
        assertTrue(company.isFreePlan());

        AtomicReference<ArrayList<Company>> owned = new AtomicReference<>();
        // Only the owned-teams list is kept, and the new team must be the user's only owned team.
        companyService.companyList((owner, admin, member, manager, e) -> owned.set(owner), false, false, context);
        TestBackend.await("company list", () -> owned.get() != null);
        assertEquals(1, owned.get().size());
        assertEquals(company.getObjectId(), owned.get().get(0).getObjectId());

        // Logging out first means the log-in must open a new session, which its token shows.
        ParseUser.logOut();
        AtomicReference<Object[]> loggedIn = new AtomicReference<>();
        userService.login(email, "secret1", context, (user, e) -> loggedIn.set(new Object[]{user, e}));
        TestBackend.await("log in", () -> loggedIn.get() != null);
        assertNotNull(((ParseUser) loggedIn.get()[0]).getSessionToken());

        AtomicReference<Object[]> wrong = new AtomicReference<>();
        userService.login(email, "wrong", context, (user, e) -> wrong.set(new Object[]{user, e}));
        TestBackend.await("wrong log in", () -> wrong.get() != null);
        // A wrong password fails with the OBJECT_NOT_FOUND code.
        assertEquals(ParseException.OBJECT_NOT_FOUND, ((ParseException) wrong.get()[1]).getCode());
    }
}
