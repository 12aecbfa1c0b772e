/*
 * Presents the kiosk settings screen. loadData pushes the power-up passcode flag, the screensaver
 * delay and the screensaver passcode onto a KioskSettingsUI, reading the last two from
 * UserDefaults. Changes come back in through setScreensaverDelay and hideLog. hideLog stores the
 * flag and posts a settings-changed event. passcodeChanged arrives from a ChangePasscodePresenter
 * that this class creates with itself as the listener. The UI must be set with setUI before any of
 * these calls, and as a Parcelable the class carries only the power-up passcode flag.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.SettingsAction;
import io.jibble.core.jibbleframework.domain.SettingsChangedEvent;
import io.jibble.core.jibbleframework.interfaces.ChangePasscodeListener;
import io.jibble.core.jibbleframework.interfaces.KioskSettingsUI;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader;
import io.jibble.core.jibbleframework.service.UserDefaults;

public class KioskSettingsPresenter implements ChangePasscodeListener, Parcelable {

    /**
     * Set only by the public constructor or restored from a parcel; presentPasscode maps it
     * straight to enabling or disabling the passcode control.
     */
    private boolean passcodePowerUpEnabled;
    private Context context;

    public UserDefaults userDefaults = new UserDefaults();
    public ParseCache parseCache = new ParseCache();
    public TimeEntryImageUploader timeEntryImageUploader = new TimeEntryImageUploader();
    public ConnectionService connectionService = new ConnectionService();
    public EventBusService eventBusService = new EventBusService();

    /**
     * Must be set through setUI before loadData or any setter runs; none of the calls here check
     * it for null.
     */
    public KioskSettingsUI UI;

    private boolean socketStatus;
    private boolean isUsingServerTime;

    // Presents

    private void presentPasscode() {
        if (passcodePowerUpEnabled) {
            UI.enablePasscode();
        } else {
            UI.disablePasscode();
        }
    }

    private void presentScreensaverDelay() {
        int delay = userDefaults.getScreensaverDelay(context);

        setScreensaverDelay(String.valueOf(delay));

        // setScreensaverDelay has already toggled the screensaver passcode control, and this check
        // then overrides it using the number. For a stored 45, setScreensaverDelay shows "Unknown"
        // and disables the control, then this branch re-enables it because 45 is not 0.
        if (delay == 0) {
            UI.disableScreensaverPasscode();
        } else {
            UI.enableScreensaverPasscode();
        }
    }

    private void presentScreensaverPasscode() {
        String passcode = userDefaults.getScreensaverPasscode(context);

        // An empty stored passcode counts as not set.
        if (passcode.length() > 0) {
            UI.showScreensaverPasscode(passcode);
        } else {
            UI.showScreensaverPassodeNotSet();
        }
    }

    // Public

    public void changeScreensaverPasscode() {
        // Passes itself as the ChangePasscodeListener, so a new passcode from that screen comes
        // back through passcodeChanged.
        ChangePasscodePresenter changePasscodePresenter = new ChangePasscodePresenter(this, context);
        UI.showChangePasscodeScreen(changePasscodePresenter);
    }


    public void hideLog(boolean hide){
        userDefaults.setHideLog(hide,context);
        // The value is stored before the event is posted, so a handler that reads it back sees the
        // new setting.
        eventBusService.postNewEvent(new SettingsChangedEvent(EventBusEventType.SETTINGS_CHANGED, false, SettingsAction.HIDE_LOG));
    }

    // LOAD DATA

    public void loadData() {
        // Each step re-reads its own state, so calling loadData again refreshes the whole screen.
        presentPasscode();
        presentScreensaverDelay();
        presentScreensaverPasscode();
    }

    // LISTENERS

    @Override
    public void passcodeChanged(String passcode) {
        // Stores first, then re-reads from UserDefaults, so the screen shows what was actually
        // persisted.
        userDefaults.setScreensaverPasscode(passcode, context);
        presentScreensaverPasscode();
    }

    //Setters

    public void setScreensaverDelay(String delay) {
        // Only the exact strings "0", "30", "60", "180" and "300" are recognised, and the
        // summaries read them as seconds. "0" disables the passcode control with an explanatory
        // summary. Any other text, such as "45" or " 30", falls through to "Unknown" with the
        // control disabled.
        if (delay.contentEquals("0")) {
            UI.showScreensaverDelaySummary("Kiosks sometimes need to be placed in publicly viewable areas of the workplace. The screensaver prevents unwanted viewing of your staff lists/logs.");
            UI.disableScreensaverPasscode();
        } else if (delay.contentEquals("30")) {
            UI.showScreensaverDelaySummary("After 30 seconds of inactivity");
            UI.enableScreensaverPasscode();
        } else if (delay.contentEquals("60")) {
            UI.showScreensaverDelaySummary("After 1 minute of inactivity");
            UI.enableScreensaverPasscode();
        } else if (delay.contentEquals("180")) {
            UI.showScreensaverDelaySummary("After 3 minutes of inactivity");
            UI.enableScreensaverPasscode();
        } else if (delay.contentEquals("300")) {
            UI.showScreensaverDelaySummary("After 5 minutes of inactivity");
            UI.enableScreensaverPasscode();
        } else {
            UI.showScreensaverDelaySummary("Unknown");
            UI.disableScreensaverPasscode();
        }
    }

    public KioskSettingsPresenter(boolean isUsingServerTime, boolean passcodePowerUpEnabled, Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.isUsingServerTime = isUsingServerTime;
        this.passcodePowerUpEnabled = passcodePowerUpEnabled;
    }

    /**
     * Restores only passcodePowerUpEnabled. Context, UI, socketStatus and isUsingServerTime keep
     * Java defaults (null or false), so a restored instance needs setUI and has no context for
     * UserDefaults calls.
     */
    private KioskSettingsPresenter(Parcel in) {
        passcodePowerUpEnabled = in.readByte() != 0;
    }

    public static final Creator<KioskSettingsPresenter> CREATOR = new Creator<KioskSettingsPresenter>() {
        @Override
        public KioskSettingsPresenter createFromParcel(Parcel in) {
            return new KioskSettingsPresenter(in);
        }

        @Override
        public KioskSettingsPresenter[] newArray(int size) {
            return new KioskSettingsPresenter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes one byte, 1 for true and 0 for false, matching the single read in the parcel
        // constructor; any added field must be written and read in the same order.
        parcel.writeByte((byte) (passcodePowerUpEnabled ? 1 : 0));
    }

    public Context getContext() {
        return context;
    }
    public boolean isPasscodePowerUpEnabled() {
        return passcodePowerUpEnabled;
    }
    public boolean isSocketStatus() {
        return socketStatus;
    }
    public void setUI(KioskSettingsUI UI) {
        this.UI = UI;
    }
}
