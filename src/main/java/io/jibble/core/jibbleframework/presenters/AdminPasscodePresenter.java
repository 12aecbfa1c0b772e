/*
 * Specializes PasscodePresenter for an admin passcode, passing the listeners, person and context
 * straight to it.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeListener;

public class AdminPasscodePresenter extends PasscodePresenter {

    public AdminPasscodePresenter(PasscodeListener passcodeListener,
                                  ForgotPasscodeListener forgotPasscodeListener,
                                  Person person, Context context) {
        super(passcodeListener, forgotPasscodeListener, person, context);
    }

    /**
     * Only the texts differ from the base screen: admin title and message, with the forgot option
     * hidden.
     */
    @Override
    public void loadData() {
        UI.showAdminPasscodeTitle();
        UI.showAdminPasscodeMessage();
        UI.hideForgotButton(true);
    }
}
