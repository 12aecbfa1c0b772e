/*
 * Screen contract for waiting on invite approval: message, rejection alert, close.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface WaitingInviteApproveUI extends GenericUI {
    void close();

    void showNotApprovedAlert();

    void showWaitingMessage(String email);
}
