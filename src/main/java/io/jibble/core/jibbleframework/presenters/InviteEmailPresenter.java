/*
 * Holds one row of the invite email list. Its index is fixed when the parent builds the list, and
 * each edit is written back to the parent at that index, which may make the list grow.
 */
package io.jibble.core.jibbleframework.presenters;

import io.jibble.core.jibbleframework.interfaces.InviteEmailUI;

public class InviteEmailPresenter {

    public InviteEmailUI UI;

    private int index;
    private String email;
    public InviteMembersPresenter parentPresenter;

    public InviteEmailPresenter(int index, String email, InviteMembersPresenter parentPresenter) {
        this.index = index;
        this.email = email;

        this.parentPresenter = parentPresenter;
    }

    public void setEmail(String email) {
        this.email = email;
        parentPresenter.setEmail(this.index, this.email);
    }

    public void loadData() {
        UI.showEmail(this.email);
    }

    public void setUI(InviteEmailUI UI) {
        this.UI = UI;
    }
}
