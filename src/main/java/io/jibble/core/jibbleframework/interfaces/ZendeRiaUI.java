/*
 * Declares a camera screen's view operations: front or back camera, flash setup and toggling, and
 * taking a picture. It also covers unavailable, disabled, restricted and selfie-setting warnings,
 * the company name, the previous entry's activity, in/out state and time ago, an offline button,
 * and a hand-off to entry confirmation.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.text.Spannable;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.generic.GenericUI;

import java.util.ArrayList;

public interface ZendeRiaUI extends GenericUI {

    void startFrontCamera();

    void startBackCamera();

    void enableFlash();

    void disableFlash();

    void takePicture();

    void setupToggleFlashButton();

    void showCamera();

    void showPrevJibble();

    void hidePrevJibble();

    void showLastActionActivity(String activity, int color);

    void hideLastActionActivity();

    void showCompanyName(String companyName);

    void showCameraUnavailable();

    /**
     * The date and time arrive as one pre-styled Spannable rather than as separate strings.
     */
    void showDateTime(Spannable spannable);

    void showConfirmTimeEntry(TimeEntry timeEntry, Person person, Company company, ArrayList<PowerUp> powerUps, boolean isWebCheckInAllowed);

    void showJibbleRestrictedCameraAlert();

    void showSelfieSettingEnabledWarning();

    void showCameraDisabledWarning();

    void showLastInInfo();

    void showLastOutInfo();

    void showOfflineButton();

    void showLastActionTimeAgo(String lastActionTimeAgo);

}
