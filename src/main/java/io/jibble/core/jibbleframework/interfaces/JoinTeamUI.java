/*
 * Join-team view: empty or invalid email errors, or the waiting-for-approval screen for that
 * email.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface JoinTeamUI extends GenericUI {

    void showWaitingApproveScreen(String email);

    void showEmptyEmailError();

    void showIncorrectEmailError();

}
