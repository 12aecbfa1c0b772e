/*
 * Declares the view operations of the screen that confirms a clock-in or clock-out entry. It
 * covers in/out selection, confirm button state and the time, date, person and photo. It also
 * covers activity and client pickers with labels, clear buttons and permission errors, and a
 * location map with geofence, mock-location and permission warnings. The rest covers the previous
 * entry summary, success popups, double in/out errors, and hand-offs to map, snap, passcode and
 * authorised-location screens.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;
import android.location.Location;

import io.jibble.core.jibbleframework.domain.GeoFence;
import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.presenters.MapPopupPresenter;
import io.jibble.core.jibbleframework.presenters.PasscodePresenter;
import io.jibble.core.jibbleframework.presenters.SnapPopupPresenter;

import java.util.List;

public interface ConfirmTimeEntryUI extends GenericUI {

    void disableConfirmButton();

    void enableConfirmButton();

    void selectInAction();

    void selectOutAction();

    void showTime(String timeEntryTime);

    void showDate(String timeEntryDate);

    void showPersonName(String personName);

    void showJibbleInAction();

    void showJibbleOutAction();

    void showActivity();

    void hideActivity();

    void showClient();

    void hideClient();

    /**
     * The radius is an int here, while drawGeoFenceCircleOnMap takes a double.
     */
    void showLocation(Location position, int radius);

    void hideLocation();

    void showNotes(String notes);

    void hideNotes();

    void showPrevJibble();

    void hidePrevJibble();

    /**
     * The activity label variants carry an int colour alongside their text.
     */
    void showLastActionActivity(String recentActivity, int color);

    void hideLastActionActivity();

    void showLastActionTimeAgo(String timeFromLastRecord);

    void showLastInInfo();

    void showLastOutInfo();

    /**
     * The selected index is a boxed Integer, so callers can pass null for no selection; the client
     * list below works the same way.
     */
    void showActivityList(List<String> activities, Integer selectedActivity);

    void showClientList(List<String> clients, Integer selectedClient);

    void hideActivityList();

    void hideClientList();

    void backToRoot();

    void showNoClientsWarning();

    void showNoActivitiesWarning();

    void showSelectActivity();

    void showActivityLabel(String activityLabel, int color);

    void showLocationGeoFenceName(String geoFenceName);

    void showClientLabel(String clientLabel);

    void showActivityRequiredWarning();

    void hideActivityRequiredWarning();

    void showMockLocationWarning();

    void hideMockLocationWarning();

    void showNotInGeoFenceWarning();

    void hideNotInGeoFenceWarning();

    void showConfirmNotEnabledWithOnlyClient();

    void showSelectActivityError();

    void showSelectClient();

    void showNotAllowedToJibbleWithThatActivity();

    void showNotAllowedToJibbleWithThatClient();

    void showJibbleRestrictedLocationAlert();

    void showClientNotBillable();

    /**
     * Model and name arrive as separate strings, matching the two values that
     * TimeEntryFormatHelper's getUserDeviceModel and getUserDeviceName return.
     */
    void showPersonDeviceModelAndNameInfo(String deviceModel, String deviceName);

    void openLogTab();

    void showEnableLocationPermissionsError();

    void requestLocationServicePermissions();

    void showLocationNotSet();

    void showLocationEnabledButGPSClosed();

    void showLocationSettingEnabledWarning();

    void hideClientClearButton();

    void hideActivityClearButton();

    void showJibbleInSuccessPopup();

    void showJibbleOutSuccessPopup();

    void showDoubleInError();

    void showDoubleOutError();

    /**
     * Accepts a list of any GeoFence subtype together with a Location.
     */
    void openAuthorisedLocationsBottomSheet(List<? extends GeoFence> locations, Location location);

    void drawGeoFenceCircleOnMap(Location geoFencePosition, double radius);

    void showMapPopup(MapPopupPresenter presenter);

    void showClientClearButton();

    void showActivityClearButton();

    void showSnapPopup(SnapPopupPresenter presenter);

    void showPasscodeScreen(PasscodePresenter presenter);

    /**
     * This overload and the next show the photo either from a URL string or from an in-memory
     * Bitmap.
     */
    void showImage(String url);

    void showImage(Bitmap imageBitmap);

    void showEnableGlobalLocationError();

    void showEmptyNote();

    void showNoteLengthError();

    void showEmptyImageWithInitials(String personInitials);

    void showFirstTimeJibbleOutNotAllowed();

    void showOutOfPerimeterWarning();

    void showOfflineButton();
}
