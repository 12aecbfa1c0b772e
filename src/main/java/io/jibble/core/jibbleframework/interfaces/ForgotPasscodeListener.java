/*
 * Recovery outcomes: success, cancellation, or recovery with the admin passcode.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface ForgotPasscodeListener {
    void recoverSuccess();

    void recoverCancelled();

    void recoverWithAdminPasscode();
}
