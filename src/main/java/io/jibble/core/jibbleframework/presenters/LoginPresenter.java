/*
 * Drives the login screen. login and resetPassword normalize and validate input, show a load
 * indicator, call UserService and report the outcome to LoginUI. A successful login saves the user
 * asynchronously, then registers the user id for push, records analytics, stores a password hash
 * and closes the screen. Google Analytics events go out only after initializeGoogleAnalytics has
 * produced a tracker. The UI must be set before any validation, since the validators report errors
 * directly to it.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import io.jibble.core.jibbleframework.interfaces.LoginUI;
import io.jibble.core.jibbleframework.service.AnalyticsService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.PushNotificationService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginPresenter {

    public LoginUI UI;

    public UserService userService = new UserService();
    /**
     * Null until initializeGoogleAnalytics runs; the private GA helpers skip sending while it is
     * null.
     */
    public Tracker gaTracker;
    public UserDefaults userDefaults = new UserDefaults();
    public AnalyticsService analyticsService = new AnalyticsService();
    public CrashAnalyticsService crashAnalyticsService = new CrashAnalyticsService();
    public PushNotificationService pushNotificationService = new PushNotificationService();

    private Context context;

    private static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public void loadData() {

    }

    // Google Analytics

    private void sendGAEvent(String category, String action, String label, long value) {
        if (gaTracker != null) {
            analyticsService.sendGAEvent(gaTracker, category, action, label, value);
        }
    }

    private void trackGAScreen() {
        if (gaTracker != null) {
            analyticsService.sendGAScreen(gaTracker, "Login Screen");
        }
    }

    public void initializeGoogleAnalytics(int analyticsId) {
        gaTracker = analyticsService.getDefaultGATracker(analyticsId, context);
        trackGAScreen();
    }

    // FUNCTIONALITY

    public void login(String email, String password) {
        // The @ check uses the untrimmed input. When there is no @, every + is removed, so "ab+c"
        // becomes "abc", and the result then only has to be non-empty.
        boolean atPos = email.contains("@");
        email = email.trim();

        if (!atPos) {
            email = email.replace("+", "");
        }

        String trimmedPassword = password.trim();

        // Validation short-circuits: an empty email shows only the email error, and the password
        // is checked only once the email passes. The trimmed password is validated and later
        // stored, while userService.login receives the password as entered.
        if (validateEmail(email) && validatePassword(trimmedPassword)) {

            UI.showLoadIndicator();

            userService.login(email, password, context, (user, ex) -> {
                // Error code 101 is reported as wrong credentials and any other error as a
                // connection error; both paths hide the load indicator first.
                if (ex != null && ex.getCode() == 101) {
                    UI.hideLoadIndicator();
                    UI.showIncorrectCredentials();
                } else if (ex != null) {
                    UI.hideLoadIndicator();
                    UI.showConnectionError(ex);
                } else {
                    // The screen closes only inside this save callback, so push registration,
                    // analytics and the stored hash all happen before UI.close.
                    userService.saveCurrentUserAsync(user, (LogInCallback) (ParseUser user1, ParseException ex1) -> {

                        UI.hideLoadIndicator();

                        if (user1 != null && user1.getObjectId() != null) {
                            pushNotificationService.setUserId(user1.getObjectId());
                        }

                        sendGAEvent("major_events", "completed", "login", 0);
                        crashAnalyticsService.logActivity("Login:Success");

                        userDefaults.setPasswordHash(trimmedPassword, context);
                        UI.close();

                    });
                }
            });
        }
    }

    public void resetPassword(String email) {
        crashAnalyticsService.logActivity("Login:Reset");

        String trimmedEmail = email.trim();
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(trimmedEmail);

        // Both checks must pass. validateEmail rejects only empty input and shows its own error,
        // while the regex rejects malformed addresses.
        if (!validateEmail(trimmedEmail) || !matcher.find()) {
            UI.showInvalidEmailError();
            return;
        }

        UI.showLoadIndicator();

        userService.resetPassword(trimmedEmail, (RequestPasswordResetCallback) (ParseException ex) -> {
            UI.hideLoadIndicator();

            if (ex != null) {
                UI.showConnectionError(ex);
            } else {
                UI.showResetMessage(trimmedEmail);
            }
        });
    }

    //Navigation

    public void signUp() {
        UI.showSignUp();
    }

    // Helpers

    public void setUI(LoginUI UI) {
        // Setting the UI also logs the screen as shown, so each call adds a log entry.
        this.UI = UI;
        crashAnalyticsService.logActivity("Login:Show");
    }

    public boolean validateEmail(String email) {
        // Shows the error on the UI as a side effect, so UI must be set before validating.
        if (email.length() == 0) {
            UI.showInvalidEmailError();
            return false;
        }
        return true;
    }

    public boolean validatePassword(String password) {
        if (password.length() == 0) {
            UI.showInvalidPasswordError();
            return false;
        }
        return true;
    }

    public Context getContext() {
        return context;
    }

    public void help() {
        UI.showHelp();
    }

    public LoginPresenter(Context context) {
        this.context = context;
    }
}
