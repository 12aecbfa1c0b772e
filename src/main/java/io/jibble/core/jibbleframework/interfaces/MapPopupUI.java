/*
 * Declares a popup that shows either a latitude/longitude point or a GeoFence.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.GeoFence;

public interface MapPopupUI {
    void showMapPoint(double lat, double lng);
    void showGeoFence(GeoFence geoFence);
}
