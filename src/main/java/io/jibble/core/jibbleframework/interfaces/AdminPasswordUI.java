/*
 * Declares the admin password screen's view operations: title and subtitle text,
 * incorrect-password feedback and field clearing, a sign-out question, the keyboard, and moving to
 * the settings, create-member or in/out screens.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.presenters.SettingsPresenter;

public interface AdminPasswordUI {

    void showInitialScreen();

    void showSubtitle(String subtitle);

    void showCreateNewMemberScreen();

    void showIncorrectPassword();

    void clearPasswordField();

    void showTitle(String title);

    /**
     * Takes the SettingsPresenter for the settings screen it shows.
     */
    void showSettingsScreen(SettingsPresenter presenter);

    void showSignOutQuestion();

    void hideKeyboard();

    void showInOutTab();

    void showInternetConnectionRequiredWarning();

}
