/*
 * Checks the start routing under Robolectric: with nobody signed in, InitialActivity must start
 * OnboardingActivity, which it reads from the activity's started-intent queue once routing has
 * happened.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.onboarding.OnboardingActivity;

/** The app's start: App from the manifest, then InitialActivity routes to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoUserTheStartLeadsToOnboarding() {
        // Logging out first keeps a user left signed in by an earlier test from changing the
        // route.
        ParseUser.logOut();
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        TestBackend.await("routing", () -> shadowOf(initial).peekNextStartedActivity() != null);
        Intent next = shadowOf(initial).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }
}
