/*
 * Reads a stored geofence straight from its Parse object by key, with no caching or checks.
 * Missing keys give the Parse getters' defaults: null for the strings, date and point, and 0 for
 * the radius.
 */
package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;

/**
 * Parse model for an authorised location: a circle of radiusInMeters around location.
 */
@ParseClassName("GeoFence")
public class GeoFence extends ParseObject {

    public GeoFence() {

    }

    public String getAddress() {
        return getString("address");
    }
    public Date getArchivedAt() {
        return getDate("archivedAt");
    }
    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }
    public String getName() {
        return getString("name");
    }
    public double getRadiusInMeters() {
        return getDouble("radiusInMeters");
    }
}
