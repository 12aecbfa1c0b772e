/*
 * Callback that receives the new passcode string after a change.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface ChangePasscodeListener {
    void passcodeChanged(String newPasscode);
}
