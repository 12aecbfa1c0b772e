/*
 * Gates settings or new-member creation behind the signed-in account's password. After setUI,
 * loadData shows the user's email and a title chosen by CallerType; checkPassword hashes the entry
 * with SHA-1 and compares it with the hash kept in UserDefaults, then posts an event-bus event for
 * settings or opens the new-member screen. signOut tears down session state when online, and
 * cancel returns to the in/out tab.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.helpers.CryptoHelper;
import io.jibble.core.jibbleframework.interfaces.AdminPasswordUI;
import io.jibble.core.jibbleframework.service.AnalyticsService;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.UploadLogService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

public class AdminPasswordPresenter implements Parcelable {
    private Context context;
    private PowerUpArray powerUpArray;
    /**
     * Stored only to be returned by its getter; nothing here reads it.
     */
    private boolean socketStatus;
    public AdminPasswordUI UI;
    /**
     * Selects both the title text and what a correct password leads to.
     */
    private CallerType callerType;
    public UserDefaults userDefaults = new UserDefaults();
    public UserService userService = new UserService();
    public CrashAnalyticsService crashAnalyticsService = new CrashAnalyticsService();
    public AnalyticsService analyticsService = new AnalyticsService();
    public UploadLogService uploadLogService = new UploadLogService();
    public ConnectionService connectionService = new ConnectionService();
    public EventBusService eventBusService = new EventBusService();

    public AdminPasswordPresenter(PowerUpArray powerUpArray, Context context, boolean socketStatus, CallerType type) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.powerUpArray = powerUpArray;
        this.callerType = type;
    }

    private void showTitles(String userEmail) {
        UI.showSubtitle(userEmail);
        if (callerType == CallerType.SETTINGS) {
            UI.showTitle("Enter password to access settings");
        } else {
            UI.showTitle("Enter password to add new member");
        }
    }

    /**
     * UI must be set first. The field is cleared before the comparison, so it empties whether or
     * not the password matches.
     */
    public void checkPassword(String password) {
        String passwordHash = userDefaults.getPasswordHash(context);
        String hashedPassword = CryptoHelper.sha1Hash(password);
        UI.clearPasswordField();
        // A null hash from sha1Hash falls to the incorrect-password branch instead of being
        // compared.
        if (hashedPassword != null && hashedPassword.contentEquals(passwordHash)) {
            if (callerType == CallerType.SETTINGS) {
                // Only the settings path hides the keyboard and reports through the event bus; the
                // new-member path calls the UI directly.
                UI.hideKeyboard();
                eventBusService.postNewEvent(EventBusEventType.PASSWORD_CORRECT_SHOW_SETTINGS);
            } else {
                UI.showCreateNewMemberScreen();
            }
        } else {
            UI.showIncorrectPassword();
        }
    }

    /**
     * Needs a signed-in user, since getEmail is called on the result without a null check.
     */
    public void loadData() {
        User user = userService.getCurrentUser();
        showTitles(user.getEmail());
    }

    public void signOut() {
        // Sign-out runs only with a connection; otherwise nothing is cleared and a warning is
        // shown.
        if (connectionService.hasInternetConnection(context)) {
            crashAnalyticsService.logActivity("Settings:SignOut");
            uploadLogService.reset();
            userService.logOut();
            userDefaults.reset(context);
            analyticsService.reset();
            UI.showInitialScreen();
        } else {
            UI.showInternetConnectionRequiredWarning();
        }
    }

    /**
     * Reads nothing, matching writeToParcel which writes nothing, so an instance rebuilt from a
     * Parcel has null context, power-ups, UI and caller type, and socketStatus false.
     */
    protected AdminPasswordPresenter(Parcel in) {
    }

    public void setUI(AdminPasswordUI UI) {
        this.UI = UI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void cancel() {
        UI.showInOutTab();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public enum CallerType {
        PEOPLE_LIST, SETTINGS
    }

    public static final Creator<AdminPasswordPresenter> CREATOR = new Creator<AdminPasswordPresenter>() {
        @Override
        public AdminPasswordPresenter createFromParcel(Parcel in) {
            return new AdminPasswordPresenter(in);
        }

        @Override
        public AdminPasswordPresenter[] newArray(int size) {
            return new AdminPasswordPresenter[size];
        }
    };

    public Context getContext() {
        return context;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public PowerUpArray getPowerUpArray() {
        return powerUpArray;
    }
}
