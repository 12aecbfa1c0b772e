/*
 * Forgot-passcode view: close with or without a sent message, email or phone input alerts,
 * no-mobile and rate-limit alerts, and unknown-user messages.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface ForgotPasscodeUI extends GenericUI {

    void close();

    void closeWithSentMessage();

    void showEmailInputAlert();

    void showPhoneNumberInputAlert();

    void showNoMobileNumberMessage();

    void showRateLimitAlert();

    void showNotExistsUserWithEmail(String email);

    void showNotExistsUserWithPhone(String phoneNumber);

}
