/*
 * Start-up routing view: tabs with in/out on or off, first team, kiosk question, onboarding,
 * login, prefilled sign-up, tracking consent and connection alerts.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface InitialUI {

    void showTabBarScreen(boolean isInOutActive);

    void showConnectionError(Exception e);

    void showTrackingUsageAgreementDialog();

    void showFirstTeamScreen();

    void showKioskQuestion();

    void showOnboarding();

    void showSignUpScreen(String email, String firstName, String lastName, String country, String phone);

    void showLoginScreen();

    void showNoInternetConnectionAlert();

    void hideNoInternetConnectionAlert();

}
