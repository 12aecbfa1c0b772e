package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;

/** Test steps shared by the team and settings tests: the app started as a user starts it. */
abstract class AppScreens {

    Person owner;
    TabBarActivity tabBar;

    /** An owner with a team, who then starts the app and answers its first questions. */
    void openTabBar(String... powerUps) {
        owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), "secret1", Arrays.asList(powerUps));
        startApp();
    }

    /** InitialActivity: no data tracking, "personal" rather than kiosk, then the tab bar. */
    void startApp() {
        // Runs before InitialActivity is built, so the start sees the state that
        // ClockScreens.freshProcess sets up.
        ClockScreens.freshProcess();
        Activity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // answer taps whichever dialog is showing last and uses its label only to name the wait,
        // so these two calls depend on the dialogs appearing one after the other in this order.
        answer("data tracking", android.content.DialogInterface.BUTTON_NEGATIVE);
        answer("kiosk question", android.content.DialogInterface.BUTTON_NEGATIVE);
        // peek leaves the intent in place, so the wait does not use it up; getNextStartedActivity
        // takes it on the next line.
        TestBackend.await("routing", () -> shadowOf(initial).peekNextStartedActivity() != null);
        Intent next = shadowOf(initial).getNextStartedActivity();
        assertEquals(TabBarActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so the tab bar gets whatever InitialActivity put on it.
        tabBar = Robolectric.buildActivity(TabBarActivity.class, next).setup().get();
        // The tab bar fills frame_layout asynchronously, and screen() stays null until it does.
        TestBackend.await("start tab", () -> screen() != null);
    }

    /** Waits for a dialog to show and taps one of its buttons. */
    static void answer(String what, int which) {
        // The latest dialog can be an earlier one that has already been dismissed, so it must also
        // be showing.
        TestBackend.await(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Both AppCompat and platform alert dialogs are handled, and each has its own getButton.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // The condition is always true; the wait only gives the click's queued work a turn before
        // the caller goes on.
        TestBackend.await(what + " answered", () -> true);
    }

    Fragment screen() {
        return tabBar.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The Settings tab's preference screen. */
    PreferenceFragmentCompat openSettings() {
        tabBar.findViewById(R.id.shell_tab_settings).performClick();
        TestBackend.await("settings", () -> settings() != null);
        return settings();
    }

    /**
     * Null until the toolbar fragment has a view and a PreferenceFragmentCompat child;
     * openSettings polls on it.
     */
    PreferenceFragmentCompat settings() {
        Fragment toolbar = screen();
        if (toolbar == null || toolbar.getView() == null) {
            return null;
        }
        Fragment child = toolbar.getChildFragmentManager().findFragmentById(R.id.shell_settings_fragment);
        return child instanceof PreferenceFragmentCompat ? (PreferenceFragmentCompat) child : null;
    }
}
