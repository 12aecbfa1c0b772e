/*
 * Declares the team action log screen and extends GenericUI. It has a filter bar with everyone and
 * me filters and moves between time entries by first entry, by index or by swipe. It also has an
 * empty state and detail screens opened with a TimeEntry or a TimesheetDayDetailPresenter.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.net.Uri;

import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter;

import java.util.ArrayList;

public interface TeamActionLogUI	extends GenericUI {
    void showTimesheetDetail(TimesheetDayDetailPresenter timesheetDayDetailPresenter);
    void showFilterBar();
    void hideFilterBar();
    void notifyAdapter();
    /**
     * Takes a ready-built android.net.Uri, so the caller builds the maps link.
     */
    void showInGoogleMaps(Uri uri);
    void showPresenterContainer(PresenterContainer presenterContainer);
    void showFirstTimeEntry();
    void showTimEntryAtIndex(int index);
    void swipeLeft();
    void swipeRight();
    void showOfflineButton();
    void showCompanyName(String companyTitle);
    void stopRecyclerviewScrolling();
    /**
     * Passes the TimeEntry together with its UploadLogEntry and PowerUp list.
     */
    void showTimeEntryDetail(TimeEntry entry, UploadLogEntry uploadLogEntry, ArrayList<PowerUp> powerUps);
    void enableEveryone();
    void disableEveryone();
    void selectEveryoneFilter();
    void selectMeFilter();
    void showNoTimeEntriesEmptyState();
    void hideNoTimeEntriesEmptyState();
}
