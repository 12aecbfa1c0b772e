package io.jibble.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader;

/** Helpers for the clock and kiosk tests: the app's start as a user goes through it. */
final class ClockScreens {

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> STARTED = new java.util.ArrayList<>();

    private ClockScreens() {
    }

    /** Closes the screens a test opened, so their presenters stop listening before the next test. */
    static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // A screen the app finished itself.
            }
        }
        STARTED.clear();
    }

    /**
     * Starts the app with the signed-in owner: InitialActivity, the tracking question answered
     * yes, the kiosk question answered kiosk or personal; returns the TabBarActivity it opens.
     */
    static TabBarActivity start(boolean kiosk) {
        freshProcess();
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        Set<Dialog> answered = new HashSet<>();
        TestBackend.await("tab bar", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && answered.add(dialog)) {
                TextView message = dialog.findViewById(android.R.id.message);
                boolean kioskQuestion = message != null && message.getText().toString()
                        .equals(initial.getString(R.string.kiosk_question_message));
                ((AlertDialog) dialog).getButton(kioskQuestion && !kiosk
                        ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return shadowOf(initial).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(initial).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class, next).setup();
        STARTED.add(controller);
        TabBarActivity tabBar = controller.get();
        TestBackend.await("first tab", () -> screen(tabBar) != null);
        return tabBar;
    }

    /**
     * Process-wide state outlives a test, and Robolectric drops the main-thread callbacks it had
     * queued as the previous test ended. A default EventBus that lost such a delivery (a late
     * socket push) never delivers an event posted off the main thread again, and an upload pass
     * that lost its callback stays marked running, so every later upload call returns at once.
     * Each started app therefore begins as a new process would (every test's start).
     */
    static void freshProcess() {
        try {
            java.lang.reflect.Field defaultInstance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            java.lang.reflect.Field uploading = TimeEntryImageUploader.class.getDeclaredField("isUploading");
            uploading.setAccessible(true);
            uploading.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Fragment screen(TabBarActivity tabBar) {
        return tabBar.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static <T extends Fragment> T awaitScreen(TabBarActivity tabBar, Class<T> type) {
        TestBackend.await(type.getSimpleName(), () -> type.isInstance(screen(tabBar)));
        return type.cast(screen(tabBar));
    }

    static void tapTab(TabBarActivity tabBar, int tabId) {
        tabBar.findViewById(tabId).performClick();
        TestBackend.await("tab", () -> true);
    }

    /** Taps Confirm once the screen has loaded and enabled it; a user cannot tap it before. */
    static void confirm(View screen) {
        View button = screen.findViewById(R.id.btn_confirm);
        TestBackend.await("Confirm enabled", button::isEnabled);
        button.performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static android.widget.ListView pickerList() {
        return ShadowDialog.getLatestDialog().findViewById(io.jibble.core.jibbleframework.R.id.List);
    }

    /** The names the open activity or client picker offers, in its order. */
    static java.util.List<String> offered() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < pickerList().getCount(); i++) {
            names.add(String.valueOf(pickerList().getItemAtPosition(i)));
        }
        return names;
    }

    /** Picks a name in the open activity or client picker. */
    static void pick(String name) {
        int i = offered().indexOf(name);
        if (i < 0) {
            throw new AssertionError(name + " not offered");
        }
        pickerList().performItemClick(null, i, i);
        TestBackend.await("pick " + name, () -> true);
    }

    static boolean pickerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof io.jibble.core.jibbleframework.generic.CustomSearchListDialog && dialog.isShowing();
    }
}
