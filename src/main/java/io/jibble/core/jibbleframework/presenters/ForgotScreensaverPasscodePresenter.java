/*
 * Recovers a screensaver passcode when no person is known in advance. loadData fetches the
 * company's people asynchronously into personArray; recoverUsingEmail and recoverUsingSMS only ask
 * the user for an email or phone number, and recoverPasscodeToEmail or
 * recoverPasscodeToPhoneNumber then match the trimmed input against that list and reuse the base
 * class's per-person send methods.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import com.parse.FindCallback;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class ForgotScreensaverPasscodePresenter extends ForgotPasscodePresenter {
    /**
     * Null until a fetch returns a non-null list; while null, every lookup returns null and the
     * not-exists message is shown.
     */
    private ArrayList<Person> personArray;
    public PersonService personService = new PersonService();
    public CompanyService companyService = new CompanyService();
    public UserService userService = new UserService();
    /**
     * Kept alongside the base class's context; getContext returns this one, and both receive the
     * same constructor argument.
     */
    private Context context;
    private boolean socketStatus;

    public ForgotScreensaverPasscodePresenter(ForgotPasscodeListener forgotPasscodeListener, Context context, boolean socketStatus) {
        super(null, forgotPasscodeListener, context);
        this.context = context;
        this.socketStatus = socketStatus;
    }

    /**
     * Exact, case-sensitive match after the caller trims the input; stored emails are not trimmed,
     * and the first match wins.
     */
    public Person findPersonWithEmail(String email) {
        if (personArray == null) {
            return null;
        }
        for (Person person : personArray) {
            if (person.getEmail() != null && person.getEmail().contentEquals(email)) {
                return person;
            }
        }
        return null;
    }

    @Override
    public void loadData() {
        List companies = companyService.getCurrentCompanyArray();
        User user = userService.getCurrentUser();
        // Managers get the list tied to their own Person record, found first and then passed to
        // findPersonListForManager; others get the list for all current companies.
        if (user.isManager()) {
            personService.findPerson(user, companies, (manager, error) -> personService.findPersonListForManager(manager, (FindCallback<Person>) (objects, error1) -> {
                // A null result leaves any earlier list in place; error1 is not inspected.
                if (objects != null) {
                    personArray = new ArrayList<>(objects);
                }
            }, false, socketStatus, context), false, socketStatus, context);
        } else {
            personService.findPersonListForCompany(companies, (FindCallback<Person>) (objects, error) -> { if (objects != null) { personArray = new ArrayList<>(objects); } }, false, socketStatus, context);
        }
    }

    /**
     * Same matching rules as findPersonWithEmail, on the mobile phone field.
     */
    public Person personWithPhoneNumber(String phoneNumber) {
        if (personArray == null) {
            return null;
        }
        for (Person person : personArray) {
            if (person.getMobilePhone() != null && person.getMobilePhone().contentEquals(phoneNumber)) {
                return person;
            }
        }
        return null;
    }

    @Override
    public void recoverPasscodeToEmail(String email) {
        Person person = findPersonWithEmail(email.trim());
        if (person != null) {
            recoverUsingEmailForPerson(person);
        } else {
            // The untrimmed input is what the message shows.
            UI.showNotExistsUserWithEmail(email);
        }
    }

    @Override
    public void recoverPasscodeToPhoneNumber(String phoneNumber) {
        Person person = personWithPhoneNumber(phoneNumber.trim());
        if (person != null) {
            recoverUsingSMSForPerson(person);
        } else {
            UI.showNotExistsUserWithPhone(phoneNumber);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public ArrayList<Person> getPersonArray() {
        return personArray;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    @Override
    public void recoverUsingEmail() {
        UI.showEmailInputAlert();
    }

    @Override
    public void recoverUsingSMS() {
        UI.showPhoneNumberInputAlert();
    }
}
