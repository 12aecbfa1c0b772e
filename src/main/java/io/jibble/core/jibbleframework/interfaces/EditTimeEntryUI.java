/*
 * Declares the view operations of the screen that edits an existing time entry. It covers date and
 * time pickers and display, person name, initials and device info, the in/out action, and activity
 * and client lists with labels and clear buttons. It also covers notes, location address and map,
 * the entry photo, and a passcode hand-off. Validation messages cover the change reason, note
 * length, invalid time, double in/out and before/after entry warnings.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;
import android.graphics.Rect;

import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.presenters.PasscodePresenter;

import java.util.List;

public interface EditTimeEntryUI extends GenericUI {

    void showTabLayout();

    void hideTabLayout();

    void showTimePickerDialog();

    void showDatePickerDialog();

    void showDate(String date);

    void showTime(String time);

    void showPersonName(String personName);

    void showPersonInitials(String personInitials);

    void showPersonDeviceModelAndNameInfo(String personDeviceModel, String personDeviceName);

    void showEmptyChangeReasonError();

    void showNoteLengthError();

    void showJibbleInAction();

    void showJibbleOutAction();

    void goBack();

    void showDoubleInError();

    void showDoubleOutError();

    void showInvalidTimeMessage();

    void hidePersonInitials();

    void clearActivity();

    void clearClient();

    void toggleVisibilityOfActivity(boolean isVisible);

    void toggleVisibilityOfClient(boolean isVisible);

    void showNotes(String notes);

    void showLocationAddress(String geoFenceLocationAddress);

    void showActivityLabel(int color, String activity);

    /**
     * The selected activity is a primitive int here and cannot be null, unlike the Integer index
     * for clients below.
     */
    void showActivityList(List<String> activities, int selectedActivity);

    void showClientList(List<String> clients, Integer selectedClient);

    void showClientLabel(String clientLabel);

    /**
     * Only the full-size image receives the previous Rect; the thumbnail variants take just a URL
     * or a Bitmap.
     */
    void showTimeEntryImageFromUrl(String url, Rect oldRect);

    void showTimeEntryImageThumbnailFromUrl(String url);

    void showTimeEntryImageThumbnailFromBitmap(Bitmap bitmap);

    void hideActivityList();

    void hideClientList();

    void showConfirmNotEnabledWithOnlyClient();

    void showActivityRequiredWarning();

    void showSelectActivityError();

    void hideActivityRequiredWarning();

    void showBeforeAfterTimeEntryOutWarning();

    void showClientNotBillable();

    void showBeforeAfterTimeEntryInWarning();

    void showPasscodeScreen(PasscodePresenter passcodeScreen);

    /**
     * The map position arrives as raw latitude and longitude doubles rather than as a Location.
     */
    void showMap(double latitude, double longitude);

    void hideMap();

    void showClientClearButton();

    void hideClientClearButton();

    void showActivityClearButton();

    void hideActivityClearButton();

    void hideChooseActivityWarning();

    void showChooseActivityWarning();
}
