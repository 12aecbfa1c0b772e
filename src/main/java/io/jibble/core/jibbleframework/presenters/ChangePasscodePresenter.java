/*
 * Reuses PasscodePresenter to set a new screensaver passcode: with no person or forgot listener,
 * an entered passcode goes to the ChangePasscodeListener, and the not-set button reports an empty
 * passcode; both paths log to crash analytics and close the screen.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import io.jibble.core.jibbleframework.interfaces.ChangePasscodeListener;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;

public class ChangePasscodePresenter extends PasscodePresenter {
    public ChangePasscodeListener changePasscodeListener;
    public CrashAnalyticsService crashService;

    public ChangePasscodePresenter(ChangePasscodeListener listener, Context context) {
        super(null, null, null, context);
        changePasscodeListener = listener;
        crashService = new CrashAnalyticsService();
    }

    /**
     * The listener is optional; the screen closes even when none is set.
     */
    @Override
    protected void checkPasscode() {
        crashService.logActivity("ScreensaverChangePasscode:PasscodeChanged");
        if (changePasscodeListener != null) {
            changePasscodeListener.passcodeChanged(getPasscode());
        }
        UI.close();
    }

    @Override
    public void loadData() {
        UI.showScreensaverPasscodeTitle();
        UI.showScreensaverPasscodeMessage();
        UI.showNotSetButton();
    }

    @Override
    public void recoverPasscode() {
        crashService.logActivity("ScreensaverChangePasscode:PasscodeNotSet");
        if (changePasscodeListener != null) {
            changePasscodeListener.passcodeChanged("");
        }
        UI.close();
    }
}
