/*
 * Disabled-screen view: toolbar title, headers for home, in/out, timesheet or expired trial,
 * matching info texts, and an offline button.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface DisabledScreenUI {

    void showToolbarTitle(String title);

    void showDisabledHomeHeaderText();

    void showDisabledInOutHeaderText();

    void showDisabledTimesheetHeaderText();

    void showTrialExpiredHeaderText();

    void showDisabledInOutInfoText();

    void showTrialExpiredInfoText();

    void showOfflineButton();
}
