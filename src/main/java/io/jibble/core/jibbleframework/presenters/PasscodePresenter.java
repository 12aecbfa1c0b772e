/*
 * Collects a four-digit passcode one digit at a time, shows it masked, and compares it with the
 * person's stored passcode once four digits are in. A match closes the UI and notifies the
 * PasscodeListener. A mismatch clears the entry and counts a failure, and the third failure opens
 * the forgot-passcode flow when online. Cancelling closes the UI and tells the listener, and as a
 * Parcelable the class carries only the person.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeUI;
import io.jibble.core.jibbleframework.service.ConnectionService;

/*
* ***********************************************************************
* IMPORTANT ********* IMPORTANT ********* IMPORTANT *********
*
* Purpose of this screen is to confirm that employee is who they say they are
*
* ***********************************************************************
* */

public class PasscodePresenter implements Parcelable {

    public PasscodeUI UI;
    public PasscodeListener passcodeListener;
    public ForgotPasscodeListener forgotPasscodeListener;

    private Context context;

    public ConnectionService connectionService = new ConnectionService();

    /**
     * Counts wrong four-digit entries for this presenter's lifetime; the shown code only ever
     * increments it.
     */
    private int failedAttemps = 0;

    private static final int PASSCODE_LENGTH = 4;

    private Person person;
    /**
     * Digits entered so far, starting empty and cleared again after each wrong attempt.
     */
    private String passcode = "";

    // LOAD DATA

    public void loadData() {
        UI.showUserPasscodeMessage();
        UI.showUserPasscodeTitle();
        UI.hideForgotButton(false);
    }

    // Cancel

    public void close() {
        UI.close();

        // The listener is optional here, so closing works without one.
        if (passcodeListener != null) {
            passcodeListener.cancelPasscode();
        }
    }

    // Functionality

    protected void checkPasscode() {
        // Runs only when four digits are in. On a match the UI closes before correctPasscode is
        // called, and passcodeListener must be non-null on this path.
        if (passcode.contentEquals(person.getPasscode())) {
            UI.close();
            passcodeListener.correctPasscode();
        } else {
            failedAttemps++;

            // The third failure opens recovery. Later failures keep the count above 3, so recovery
            // is not triggered again.
            passcode = "";
            if (failedAttemps == 3) {
                recoverPasscode();
            } else {
                UI.showIncorrectPasscode(passcodeMasked());
            }
        }
    }

    public void recoverPasscode() {
        // Without a connection only a warning appears and the forgot-passcode screen is not
        // opened. The method is public, so it can also be called outside the third-failure path.
        if (!connectionService.hasInternetConnection(context)) {
            UI.showNoInternetConnectionWarning();
            return;
        }

        ForgotPasscodePresenter forgotPasscodePresenter = new ForgotPasscodePresenter(this.person, forgotPasscodeListener, context);
        UI.showForgotPasscode(forgotPasscodePresenter);
    }

    public void addDigit(int digit) {
        passcode = passcode + String.valueOf(digit);
        presentPasscode();

        // Each digit is shown first, and the entry is checked at exactly four digits. After a
        // mismatch the entry is cleared, so the next digit starts a new attempt.
        if (passcode.length() == PASSCODE_LENGTH) {
            checkPasscode();
        }
    }

    // Helpers

    public PasscodePresenter(PasscodeListener passcodeListener, ForgotPasscodeListener forgotPasscodeListener, Person person, Context context) {
        this.context = context;
        this.passcodeListener = passcodeListener;
        this.forgotPasscodeListener = forgotPasscodeListener;
        this.person = person;
    }

    private PasscodePresenter(Parcel in) {
        // Only the person is restored. Listeners, context and UI stay null, and the failure count
        // and entry start fresh.
        person = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Creator<PasscodePresenter> CREATOR = new Creator<PasscodePresenter>() {
        @Override
        public PasscodePresenter createFromParcel(Parcel in) {
            return new PasscodePresenter(in);
        }

        @Override
        public PasscodePresenter[] newArray(int size) {
            return new PasscodePresenter[size];
        }
    };

    // Display

    private void presentPasscode() {
        UI.showMaskedPasscode(passcodeMasked());
    }

    protected String passcodeMasked() {
        String mask = "";

        // Builds four symbols, filled for each entered digit and separated by three spaces with
        // none after the last. With "12" entered it yields "●   ●   ○   ○".
        for (int i = 1; i <= PASSCODE_LENGTH; i++) {

            if (i <= passcode.length()) {
                mask += "●";
            } else {
                mask += "○";
            }

            if (i < 4) {
                mask += "   ";
            }
        }

        return mask;
    }

    // Setters and Getters

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(person, 0);
    }

    public Context getContext() {
        return context;
    }
    public String getPasscode() {
        return passcode;
    }
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }
    public void setUI(PasscodeUI UI) {
        this.UI = UI;
    }
}
