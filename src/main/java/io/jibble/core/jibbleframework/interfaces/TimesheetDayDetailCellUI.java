/*
 * Display contract for one day-detail entry, which is given its TimesheetDayDetailCellPresenter.
 * It shows a thumbnail from a Bitmap or a URL, initials or a pending image, and an in, out or
 * previous-in action. It also shows activity, duration and time, and adjusts alpha for active
 * versus deleted entries.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;

import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailCellPresenter;

public interface TimesheetDayDetailCellUI {
    void setPresenter(TimesheetDayDetailCellPresenter presenter);
    void hidePersonInitials();
    void showPersonInitials(String initials);
    void hidePersonImage();
    void showPersonThumbnailImage(Bitmap bitmap);
    void showPersonThumbnailImage(String imageUrl);
    void showImagePending();
    void showPreviousInAction();
    void showInAction();
    void showOutAction();
    void showActivity(int color, String text);
    void hideActivity();
    void showActionDuration(String text);
    void resetAlphaForActiveTimeEntry();
    void decreasePreviousEntryTimeFontSize();
    void showActionTime(String text);
    void reduceAlphaForDeletedTimeEntry();
}
