/*
 * Sign-up screen contract that extends GenericUI: the first-time screen, a validation error
 * message, and switching to login.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface SignUpUI extends GenericUI{
	void showFirstTimeScreen();
	void showValidationError(String errorMessage);
	void showLogin();
}
