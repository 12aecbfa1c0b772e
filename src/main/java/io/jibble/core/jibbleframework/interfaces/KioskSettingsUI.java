/*
 * Declares the kiosk settings view: screensaver delay, screensaver passcode or its not-set state,
 * enable/disable pairs for both passcodes, a load indicator, and the change-passcode screen.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.presenters.ChangePasscodePresenter;

public interface KioskSettingsUI {

    void showScreensaverDelaySummary(String screensaverDelay);

    void showScreensaverPassodeNotSet();

    void showScreensaverPasscode(String screensaverPassode);

    void disablePasscode();

    void disableScreensaverPasscode();

    void showLoadIndicator();

    void hideLoadIndicator();

    void enablePasscode();

    void enableScreensaverPasscode();

    void showChangePasscodeScreen(ChangePasscodePresenter changePasscodePresenter);

}
