/*
 * Declares a bottom sheet of authorised locations: a map with a geofence circle, a formatted
 * location list, an empty state and an out-of-locations warning.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.location.Location;
import android.text.Spannable;

public interface AuthorisedLocationsBottomSheetUI {

    /**
     * The radius here is a double, while showLocation takes an int.
     */
    void drawGeoFenceCircleOnMap(Location geoFencePosition, double radius);

    void showLocation(Location geoFencePosition, int radius);

    void showMap();

    void hideEmptyState();

    void showEmptyState();

    void showLocationsList(Spannable locationsListText);

    void showOutOfLocationsWarning();

    void hideOutOfLocationsWarning();

}
