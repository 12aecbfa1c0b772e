/*
 * View that displays a single email address for an invite.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface InviteEmailUI {

    void showEmail(String email);

}
