/*
 * Shows a waiting message for the given email and checks with CompanyService whether the user now
 * appears in any company list. The screen closes as soon as any of the user, invite, approve or
 * reject lists has an entry. checkApprove is the visible check, with a load indicator and error
 * and alert handling. After setup(), checkApproveSilent runs every minute until teardown(). Call
 * setUI before loadData, checkApprove or setup, because every path uses UI without a null check.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.parse.Parse;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.interfaces.WaitingInviteApproveUI;
import io.jibble.core.jibbleframework.service.CompanyListCallback;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter for the screen shown while a join request awaits approval. Only the email survives
 * parceling; the application context is taken on unparceling, and the socket status reads false.
 * UI and timer must be set again.
 */
public class WaitingInviteApprovePresenter implements Parcelable {
    /**
     * Read by loadData, by both company-list callbacks and, through the timer, by the silent
     * check, so it must be set before any of them run.
     */
    public WaitingInviteApproveUI UI;
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    public CompanyService companyService = new CompanyService();

    private String email;
    /**
     * Passed to each companyList call. It is false in a presenter rebuilt from a Parcel.
     */
    private boolean socketStatus;
    private Context context;

    public WaitingInviteApprovePresenter(String email, Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
        this.email = email;
    }

    /**
     * The load indicator is hidden first on every reply. Then an error goes to
     * showConnectionError, one or more entries in any list closes the screen, and otherwise the
     * not-approved alert appears.
     */
    public void checkApprove() {
        crashService.logActivity("FirstTeam:CheckApprove");
        UI.showLoadIndicator();
        companyService.companyList(new CompanyListCallback() {
            @Override
            public void done(ArrayList<Company> userCompanies, ArrayList<Company> inviteCompanies, ArrayList<Company> approveCompanies, ArrayList<Company> rejectCompanies, ParseException error) {
                UI.hideLoadIndicator();
                if (error != null) {
                    UI.showConnectionError(error);
                } else {
                    // A null list counts as empty. For example, empty approve, invite and reject
                    // lists with one user company still close the screen, while four null or empty
                    // lists lead to the alert.
                    if ((approveCompanies != null && approveCompanies.size() > 0) ||
                            (inviteCompanies != null && inviteCompanies.size() > 0) ||
                            (userCompanies != null && userCompanies.size() > 0) ||
                            (rejectCompanies != null && rejectCompanies.size() > 0)) {
                        UI.close();
                    } else {
                        UI.showNotApprovedAlert();
                    }
                }
            }
        }, false, socketStatus, context);
    }

    /**
     * Builds a new task on each call because a java.util.Timer task can be scheduled only once, so
     * each setup needs a fresh one.
     */
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                refreshTimerExceeded();
            }
        };
    }

    private void refreshTimerExceeded() {
        crashService.logActivity("FirstTeam:RefreshOnTimer");
        checkApproveSilent();
    }

    private Timer timer;

    /**
     * Used by the timer: it shows no load indicator and does not look at the error. The screen
     * closes only when some list has an entry; otherwise nothing visible happens.
     */
    public void checkApproveSilent() {
        crashService.logActivity("FirstTeam:CheckApproveSilent");
        companyService.companyList(new CompanyListCallback() {
            @Override
            public void done(ArrayList<Company> userCompanies, ArrayList<Company> inviteCompanies, ArrayList<Company> approveCompanies, ArrayList<Company> rejectCompanies, ParseException error) {
                if ((approveCompanies != null && approveCompanies.size() > 0) ||
                        (inviteCompanies != null && inviteCompanies.size() > 0) ||
                        (userCompanies != null && userCompanies.size() > 0) ||
                        (rejectCompanies != null && rejectCompanies.size() > 0)) {
                    UI.close();
                }
            }
        }, false, socketStatus, context);
    }

    public void loadData() {
        crashService.logActivity("FirstTeam:LoadData");
        UI.showWaitingMessage(email);
    }

    public void setup() {
        // The first check runs 60 seconds after setup and then every 60 seconds. Call teardown
        // before calling setup again, because the field holds only one timer.
        timer = new Timer();
        timer.schedule(this.getTimerTask(), 60 * 1000, 60 * 1000);
    }

    /**
     * Nulling the field after cancel makes a second teardown do nothing.
     */
    public void teardown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restores the email and takes the application context; socketStatus stays false.
     */
    protected WaitingInviteApprovePresenter(Parcel in) {
        this.email = in.readString();
        this.context = Parse.getApplicationContext();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the email is written. It must stay in step with the single readString in the Parcel
        // constructor.
        dest.writeString(this.email);
    }

    /**
     * Required by Parcelable. It rebuilds presenters through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<WaitingInviteApprovePresenter> CREATOR = new Parcelable.Creator<WaitingInviteApprovePresenter>() {
        @Override
        public WaitingInviteApprovePresenter createFromParcel(Parcel in) {
            return new WaitingInviteApprovePresenter(in);
        }

        @Override
        public WaitingInviteApprovePresenter[] newArray(int size) {
            return new WaitingInviteApprovePresenter[size];
        }
    };

    public Context getContext() {
        return context;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public void setUI(WaitingInviteApproveUI UI) {
        this.UI = UI;
    }
}
