package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.service.UserService;

/** Steps through the app's screens as a user does: the next screen, its dialogs and messages. */
final class Screens {

    private Screens() {
    }

    /** Waits for the screen `from` starts next and checks which one it is. */
    static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        // Peeking leaves the start queued; the call below takes it, so the next wait sees only
        // later screens.
        TestBackend.await("the screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next screen and opens it with the intent the app started. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // setup() runs the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
    }

    /** Waits until a dialog showing this text is on screen and returns it. */
    static Dialog awaitDialog(String text) {
        // Only the latest dialog is checked, so a matching dialog hidden under a newer one never
        // counts.
        TestBackend.await("dialog '" + text + "'", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a dialog button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
    static void click(Dialog dialog, int which) {
        // Handles platform and appcompat dialogs; any other dialog type throws ClassCastException.
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        TestBackend.await("dialog button", () -> true);
    }

    /**
     * Lets a test's snackbars run out: material's SnackbarManager outlives the test, and the next
     * test's snackbar would otherwise wait behind one whose screen is gone.
     */
    static void letSnackbarsRunOut() {
        // Ten seconds of looper time outlasts Snackbar's own durations.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
    }

    /** Waits until the screen shows this text (e.g. in a snackbar). */
    static void awaitText(Activity activity, String text) {
        TestBackend.await("text '" + text + "'", () -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    /**
     * Depth-first, each view before its children. Hidden views and editable fields count too,
     * since there is no visibility check.
     */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** Types into a field of the screen. */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestBackend.await("tap", () -> true);
    }

    /** Taps the view showing this text. */
    static void tapText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        // performClick() returns false when the view has no click listener, so that fails as well.
        assertTrue("no view shows " + text, view != null && view.performClick());
        TestBackend.await("tap", () -> true);
    }

    private static View withText(View view, String text) {
        // Exact match only; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the start screen's first-run questions of an admin or owner as a user does: shares
     * usage data (Yes), then picks the personal device (not kiosk). Members get neither.
     */
    static void answerStartQuestions(Activity initial) {
        String tracking = initial.getString(R.string.data_tracking_dialog_message);
        String kiosk = initial.getString(R.string.kiosk_question_message);
        // The tracking question always comes before the kiosk one, and each waits for its own
        // dialog.
        for (String question : new String[]{tracking, kiosk}) {
            TestBackend.await("question '" + question + "'", () -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(question);
            });
            // Positive ("Yes") for tracking, negative for kiosk.
            click(ShadowDialog.getLatestDialog(), question.equals(tracking)
                    ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /** A new account made through the app's own service; it stays signed in. */
    static User signUp(String email, String password, String firstName, String lastName) {
        AtomicReference<Object> signedUp = new AtomicReference<>();
        // The callback fills one slot with either the user or the error, told apart below.
        new UserService().signUp(email, password, firstName, lastName, 0, "Europe/Berlin",
                (user, e) -> signedUp.set(e == null ? user : e));
        Object result = TestBackend.awaitValue("sign up", signedUp);
        if (result instanceof Exception) {
            throw new AssertionError(result);
        }
        return (User) result;
    }

    /** An account created on the backend by the test (master key); nobody is signed in. */
    static String account(String email, String password) throws Exception {
        // The username is the email, as when signing up through the app.
        return TestBackend.master("POST", "/users", new JSONObject().put("username", email).put("email", email)
                .put("password", password).put("firstName", "Dora").put("lastName", "Dent")).getString("objectId");
    }

    /** The one stored object of a class matching the where clause. */
    static JSONObject one(String className, JSONObject where) throws Exception {
        org.json.JSONArray rows = TestBackend.find(className, where);
        // Zero or several matching rows both fail.
        assertEquals(className + " rows for " + where, 1, rows.length());
        return rows.getJSONObject(0);
    }
}
