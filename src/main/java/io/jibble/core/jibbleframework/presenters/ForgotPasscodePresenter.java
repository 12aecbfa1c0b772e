/*
 * Drives the forgot-passcode screen for one Person: recoverUsingEmail and recoverUsingSMS call
 * PasscodeService with a callback that hides the load indicator and then shows an error or closes
 * with a sent message. cancel and confirmWithAdminPasscode hand control back through
 * ForgotPasscodeListener, and the protected per-person methods are reusable by subclasses.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeUI;
import io.jibble.core.jibbleframework.service.PasscodeService;

public class ForgotPasscodePresenter implements Parcelable {

    public ForgotPasscodeUI UI;
    public PasscodeService passcodeService = new PasscodeService();
    private Person person;
    public ForgotPasscodeListener forgotPasscodeListener;
    private Context context;

    public ForgotPasscodePresenter(Person person, ForgotPasscodeListener forgotPasscodeListener, Context context) {
        this.context = context;
        this.person = person;
        this.forgotPasscodeListener = forgotPasscodeListener;
    }

    /**
     * The listener is told before the screen closes; confirmWithAdminPasscode below uses the
     * opposite order.
     */
    public void cancel() {
        forgotPasscodeListener.recoverCancelled();
        UI.close();
    }

    public void recoverUsingEmail() {
        recoverUsingEmailForPerson(person);
    }

    public void recoverUsingSMS() {
        recoverUsingSMSForPerson(person);
    }

    /**
     * Does nothing here; ForgotScreensaverPasscodePresenter overrides it and
     * recoverPasscodeToPhoneNumber to look up a person first.
     */
    public void recoverPasscodeToEmail(String email) {

    }

    public void recoverPasscodeToPhoneNumber(String phoneNumber) {

    }

    public void confirmWithAdminPasscode() {
        UI.close();
        forgotPasscodeListener.recoverWithAdminPasscode();
    }

    protected void recoverUsingEmailForPerson(Person person) {
        UI.showLoadIndicator();
        // Only error is inspected; isSuccessful is ignored, so a null error counts as sent.
        passcodeService.recoverPasscodeUsingEmail(person, (isSuccessful, error) -> {
            UI.hideLoadIndicator();
            if (error != null) {
                UI.showConnectionError(error);
            } else {
                UI.closeWithSentMessage();
            }
        }, context);
    }

    protected void recoverUsingSMSForPerson(Person person) {
        // A null or empty mobile number stops before any request, with no load indicator shown.
        if (person.getMobilePhone() == null || person.getMobilePhone().length() == 0) {
            UI.showNoMobileNumberMessage();
            return;
        }
        UI.showLoadIndicator();
        passcodeService.recoverPasscodeUsingSMS(person, (isSuccessful, error) -> {
            UI.hideLoadIndicator();
            // error code 2402 means too many SMS requests
            if (error != null && error.getCode() == 2402) {
                UI.showRateLimitAlert();
            } else if (error != null) {
                UI.showConnectionError(error);
            } else {
                UI.closeWithSentMessage();
            }
        }, context);
    }

    /**
     * Restores only person; listener, UI and context come back null, so setUI has to be called
     * again after unparceling.
     */
    protected ForgotPasscodePresenter(Parcel in) {
        person = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Creator<ForgotPasscodePresenter> CREATOR = new Creator<ForgotPasscodePresenter>() {
        @Override
        public ForgotPasscodePresenter createFromParcel(Parcel in) {
            return new ForgotPasscodePresenter(in);
        }

        @Override
        public ForgotPasscodePresenter[] newArray(int size) {
            return new ForgotPasscodePresenter[size];
        }
    };

    public void loadData() {

    }

    public Context getContext() {
        return context;
    }

    public void setUI(ForgotPasscodeUI UI) {
        this.UI = UI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(person, flags);
    }
}
