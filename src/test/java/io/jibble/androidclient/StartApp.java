/*
 * Runs the app's start under Robolectric and follows the screens it opens, going at most five
 * screens deep. For each screen it idles the main looper in 10 ms steps for up to 15 seconds until
 * a new activity is started. It then builds and sets up that activity from the started intent. It
 * stops early when no screen follows and prints the simple name of the last screen reached.
 */
package io.jibble.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.jibble.androidclient.cases.initial.InitialActivity;

/**
 * The app's start command (build/start.sh): App from the manifest, InitialActivity launched, and
 * each screen it opens followed in turn; prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(InitialActivity.class).setup().get();
        for (int screen = 0; screen < 5; screen++) {
            long deadline = System.currentTimeMillis() + 15000;
            while (shadowOf(current).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // No intent before the deadline means the current screen is where the start ends.
            if (next == null) {
                break;
            }
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen reached: " + current.getClass().getSimpleName());
    }
}
