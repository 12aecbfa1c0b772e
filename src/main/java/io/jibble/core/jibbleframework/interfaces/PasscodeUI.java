/*
 * Declares the passcode screen's display calls, with separate title and message calls for admin,
 * user and screensaver passcodes.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.presenters.ForgotPasscodePresenter;

public interface PasscodeUI {
    void showForgotPasscode(ForgotPasscodePresenter presenter);
    void showIncorrectPasscode(String title);
    void showNotSetButton();

    void showNoInternetConnectionWarning();
    void showAdminPasscodeTitle();
    void showAdminPasscodeMessage();
    void showUserPasscodeTitle();
    void showUserPasscodeMessage();
    void showScreensaverPasscodeTitle();
    void showScreensaverPasscodeMessage();
    /**
     * Takes the passcode already in masked form, so the implementer only displays it.
     */
    void showMaskedPasscode(String masked);
    /**
     * The boolean lets a caller force the forgot button to be hidden.
     */
    void hideForgotButton(boolean forceHide);
    void close();
}
