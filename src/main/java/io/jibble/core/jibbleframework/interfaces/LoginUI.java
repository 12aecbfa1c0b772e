/*
 * Declares the login screen's callbacks: the load indicator, errors for credentials, email and
 * password, a connection error that carries its Exception, and closing.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface LoginUI {
    void showLoadIndicator();
    void hideLoadIndicator();
    void showIncorrectCredentials();
    void showConnectionError(Exception e);
    void showSignUp();
    void showHelp();
    void showResetMessage(String message);
    void showInvalidEmailError();
    void showInvalidPasswordError();
    void close();
}
