/*
 * Gates closing the screensaver behind a passcode. When member passcodes are enabled, loadData
 * starts an asynchronous lookup that fills passcodeSet with the passcodes of the people the
 * current user may unlock for. checkPasscode then accepts either the stored screensaver passcode
 * or any passcode in that set, and reports the result through the listener and UI inherited from
 * PasscodePresenter. recoverPasscode hands over to a forgot-passcode presenter when a connection
 * is available.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeListener;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.ParseCache;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.HashSet;
import java.util.List;

public class ScreensaverPasscodePresenter extends PasscodePresenter {


    public UserDefaults userDefaults = new UserDefaults();
    public PersonService personService = new PersonService();
    public CompanyService companyService = new CompanyService();
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    public ParseCache parseCache = new ParseCache();
    public UserService userService = new UserService();

    /**
     * Passed on to every person lookup and to the forgot-passcode presenter.
     */
    private boolean socketStatus;

    private Context context;

    /**
     * Starts empty and is replaced whole when a lookup answers, so until then only the screensaver
     * passcode from UserDefaults is accepted.
     */
    private HashSet<String> passcodeSet = new HashSet<>();

    public ScreensaverPasscodePresenter(PasscodeListener pl, ForgotPasscodeListener fpl, Context c, boolean socketStatus) {
        super(pl, fpl, null, c);
        this.context = c;
        this.socketStatus = socketStatus;
    }

    /**
     * Managers need two chained lookups: first their own Person record, then the people they
     * manage. Other users get every person in the current companies in one lookup. Both callbacks
     * build the set from whatever list arrives, without looking at the error argument.
     */
    private void loadPasscodes() {
        List companyArray = companyService.getCurrentCompanyArray();

        User currentUser = userService.getCurrentUser();

        if (currentUser.isManager()) {
            // Managers only accept passcodes of the people they manage
            personService.findPerson(currentUser, companyArray, (personObject, personError) ->
                    personService.findPersonListForManager(personObject, new FindCallback<Person>() {
                        @Override
                        public void done(List<Person> people, ParseException e) {
                            passcodeSet = passcodeSetFromPersonArray(people);
                        }
                    }, false, socketStatus, context), false, socketStatus, context);
        } else {
            personService.findPersonListForCompany(companyArray, new FindCallback<Person>() {
                @Override
                public void done(List<Person> people, ParseException e) {
                    passcodeSet = passcodeSetFromPersonArray(people);
                }
            }, false, socketStatus, context);
        }






    }

    /**
     * Null and empty passcodes are skipped and duplicates collapse into one entry; a null list
     * gives an empty set.
     */
    private HashSet<String> passcodeSetFromPersonArray(List<Person> people) {
        HashSet<String> passcodeSet = new HashSet<>();

        if (people == null) {
            return passcodeSet;
        }

        for (Person person : people) {
            if ((person.getPasscode() != null) && (person.getPasscode().length()>0)) {
                passcodeSet.add(person.getPasscode());
            }
        }

        return passcodeSet;
    }

    @Override
    public void checkPasscode() {

        // The typed passcode passes if it matches the screensaver passcode character for character
        // or is any member passcode loaded so far.
        if (
                (getPasscode().contentEquals(userDefaults.getScreensaverPasscode(context))) ||
                        (passcodeSet.contains(getPasscode()))
                ) {
            crashService.logActivity("ScreensaverPasscode:CorrectPasscode");
            UI.close();

            if (passcodeListener!=null) {
                passcodeListener.correctPasscode();
            }
        } else {
            // A wrong entry clears the typed digits before the UI shows the masked, now empty,
            // value.
            setPasscode("");
            UI.showIncorrectPasscode(passcodeMasked());
        }
    }

    @Override
    public void close() {
        // The listener hears of the cancel before the screen closes.
        crashService.logActivity("ScreensaverPasscode:Cancel");


        if (passcodeListener!=null) {
            passcodeListener.cancelPasscode();
        }

        UI.close();
    }

    @Override
    public void loadData() {
        UI.showUserPasscodeTitle();
        UI.showUserPasscodeMessage();

        // The forgot button is offered only when member passcodes are enabled, which is also the
        // only case in which they are loaded.
        if (userDefaults.getMemberPasscodeEnabled(this.context)) {
            loadPasscodes();
            UI.hideForgotButton(false);
        } else {
            UI.hideForgotButton(true);
        }


    }

    @Override
    public void recoverPasscode() {

        // Recovery needs a connection; offline, only a warning is shown and no forgot-passcode
        // presenter is created.
        if (!connectionService.hasInternetConnection(context)) {
            UI.showNoInternetConnectionWarning();
        } else {
            ForgotScreensaverPasscodePresenter fspp = new ForgotScreensaverPasscodePresenter(forgotPasscodeListener, context, socketStatus);
            UI.showForgotPasscode(fspp);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public HashSet<String> getPasscodeSet() {
        return passcodeSet;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public void setPasscodeSet(HashSet<String> passcodeSet) {
        this.passcodeSet = passcodeSet;
    }
}
