/*
 * Two no-argument outcomes of a passcode prompt: a correct entry or a cancellation.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface PasscodeListener {
    void correctPasscode();
    void cancelPasscode();
}
