/*
 * View operations for a screen that displays one time entry: who made it, when, activity, client,
 * notes, location and map, photo, upload state and warnings, plus navigation to edit, delete,
 * change history and timesheets. Unlike the other UI contracts here it does not extend GenericUI,
 * so it carries no shared base methods.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Spannable;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter;

public interface ViewTimeEntryUI {

    void showPersonDeviceModelAndNameInfo(String info);

    void showPopupMenuDots();

    void hidePopupMenuDots();

    void showPopupMenu();

    void showLockedForApprovalsPopupMenu();

    void showPersonName(String personName);

    void showDateTime(String timeEntryDateTime);

    /**
     * The activity label comes with its color as an int, the form Android uses for color values.
     */
    void showActivity(String activity, int activityColor);

    void showClient(String client);

    void showNotes(String notes);

    void showLocationAddress(String address);

    void showMap(double latitude, double longitude);

    void showPersonInitials(String initials);

    void showJibbleInAction();

    void showJibbleOutAction();

    void showEditTimeEntryScreen(TimeEntry timeEntry, Person person);

    void closeScreen();

    void showUploadError(String lastError);

    void hideUploadError();

    /**
     * Takes a Spannable so the badge text can carry styling spans.
     */
    void showOfflineBadge(Spannable spannable);

    void showChangeHistoryButton();

    void hideChangeHistoryButton();

    void openChangeHistoryBottomSheet();

    void showDeletedTimeEntryWarning(String warningMsg);

    void hideDeletedTimeEntryWarning();

    void hideMap();

    void showTimeEntryImageThumbnailFromBitmap(Bitmap bmp);

    void showTimeEntryImageThumbnailFromUrl(String imageUrl);

    /**
     * startingBounds is the Rect the full-size image view starts from.
     */
    void showTimeEntryImageFromUrl(String imageUrl, Rect startingBounds);

    void hidePersonInitials();

    void hideClient();

    void hideActivity();

    void showViewDailyTimesheetButton();

    void hideViewDailyTimesheetButton();

    void showProductivityDataLostWarningDialogWhenEdit();

    void openDeleteTimeEntryBottomSheet(TimeEntry viewedTimeEntry);

    void showWeeklyTimesheetsScreen(TimesheetPresenter timesheetPresenter);

}
