/*
 * Invite-members view: show the member PresenterContainer or only its last member, no-emails and
 * send alerts, and close.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.generic.PresenterContainer;

public interface InviteMembersUI extends GenericUI {

    void showMemberList(PresenterContainer presenterContainer);

    void showLastMemberInContainer(PresenterContainer presenterContainer);

    void showNoEmailsAlert();

    void showSendInvitationsAlert();

    void close();
}
