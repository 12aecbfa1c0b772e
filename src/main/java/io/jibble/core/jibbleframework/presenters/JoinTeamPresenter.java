/*
 * Requests to join a team by email. The address is checked locally first, then an invite request
 * is sent, and either the waiting-for-approval screen or a connection error is shown.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import io.jibble.core.jibbleframework.interfaces.JoinTeamUI;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.InviteService;

public class JoinTeamPresenter {

    public JoinTeamUI UI;

    private Context context;
    private boolean socketStatus;
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    public InviteService inviteService = new InviteService();

    public JoinTeamPresenter(Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
    }

    /**
     * Reports the first failed check to the UI. Only emptiness and the presence of "@" are
     * checked: "" gives the empty error, "bob" gives the incorrect error, and "a@" passes. A null
     * email would throw on length().
     */
    private boolean validateEmail(String email) {
        if (email.length() == 0) {
            UI.showEmptyEmailError();
            return false;
        }

        if (!email.contains("@")) {
            UI.showIncorrectEmailError();
            return false;
        }

        return true;
    }

    public void joinTeam(String email) {
        crashService.logActivity("JoinTeam:JoinTeam");
        if (!validateEmail(email)) {
            return;
        }

        UI.showLoadIndicator();
        // The load indicator is hidden before either outcome is shown.
        inviteService.requestInvite(email, (objects, error) -> {
            UI.hideLoadIndicator();
            if (error != null) {
                UI.showConnectionError(error);
            } else {
                crashService.logActivity("FirstTeam:WaitingApprove");
                UI.showWaitingApproveScreen(email);
            }
        }, this.context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public void setUI(JoinTeamUI UI) {
        this.UI = UI;
    }
}
