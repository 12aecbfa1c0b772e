/*
 * Contract shared by GenericActivity, GenericFragment and GenericDialogFragment for alerts,
 * connection errors, toasts and a loading indicator.
 */
package io.jibble.core.jibbleframework.generic;

public interface GenericUI {

    void showConnectionError(Exception e);

    void showMessage(String message);

    void showToast(String message);

    void showLoadIndicator();

    void showLoadIndicator(String message);

    void hideLoadIndicator();
}
