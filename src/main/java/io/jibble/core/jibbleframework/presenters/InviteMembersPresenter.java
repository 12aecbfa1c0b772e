/*
 * Keeps the editable list of emails to invite and sends them for the first current company. The
 * list starts with one blank row and gains a new blank row whenever the last row is filled. Each
 * row is shown through an InviteEmailPresenter that writes edits back by index. Before sending or
 * skipping, the entries are trimmed and blank ones are dropped.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.interfaces.InviteMembersUI;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.InviteService;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersPresenter {

    public InviteMembersUI UI;

    private Context context;
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    private boolean socketStatus;
    public InviteService inviteService = new InviteService();
    private ArrayList<String> emailArray;
    public CompanyService companyService = new CompanyService();

    public InviteMembersPresenter(Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
        emailArray = new ArrayList<String>() {{
            add("");
        }};
    }

    private ArrayList<String> emailArrayWithValidEmails() {
        ArrayList<String> resultArray = new ArrayList<>();

        for (String email : emailArray) {
            String trimmedEmail = email.trim();
            if (trimmedEmail.length() > 0) {
                resultArray.add(trimmedEmail);
            }
        }

        return resultArray;
    }

    /**
     * Builds a new row presenter for each entry, using its list position as the index, so the
     * container must be rebuilt whenever rows are added.
     */
    private PresenterContainer inviteEmailPresenterContainer() {
        ArrayList<Object> resultPresenters = new ArrayList<>();

        int index = 0;
        for (String email : emailArray) {
            resultPresenters.add(new InviteEmailPresenter(index, email, this));
            index++;
        }

        return new PresenterContainer(resultPresenters);
    }

    public void loadData() {
        crashService.logActivity("InviteMembers:LoadData");
        UI.showMemberList(inviteEmailPresenterContainer());
    }

    /**
     * Sends to the first company of the current selection, which must be non-empty. The screen
     * closes once the service answers, whether or not an error came back.
     */
    public void sendInvitations() {
        crashService.logActivity("InviteMembers:SendInvites");
        if (emailArrayWithValidEmails().size() == 0) {
            UI.showNoEmailsAlert();
        } else {
            List<Company> currentCompanyArray = companyService.getCurrentCompanyArray();

            UI.showLoadIndicator();
            inviteService.sendInvites(currentCompanyArray.get(0), emailArrayWithValidEmails(), (inviteResult, error) -> {
                UI.hideLoadIndicator();
                UI.close();
            }, this.context);
        }
    }

    /**
     * index must be inside the list, or set throws. Example: for the list [""], setEmail(0, "a")
     * gives ["a"]; the last entry is now non-empty, so the list becomes ["a", ""] and the UI
     * receives a rebuilt container.
     */
    public void setEmail(int index, String email) {
        emailArray.set(index, email);

        if (emailArray.get(emailArray.size() - 1).length() > 0) {
            emailArray.add("");
            UI.showLastMemberInContainer(inviteEmailPresenterContainer());
        }
    }

    /**
     * With nothing valid typed, the screen closes at once; otherwise the user is asked whether to
     * send first.
     */
    public void skip() {
        crashService.logActivity("InviteMembers:Skip");
        if (emailArrayWithValidEmails().size() == 0) {
            UI.close();
        } else {
            UI.showSendInvitationsAlert();
        }
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<String> getEmailArray() {
        return emailArray;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public void setEmailArray(ArrayList<String> emailArray) {
        this.emailArray = emailArray;
    }

    public void setUI(InviteMembersUI UI) {
        this.UI = UI;
    }
}
