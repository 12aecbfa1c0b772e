/*
 * Shows a time entry's recorded location on a map UI, plus any geofences assigned to the
 * presenter; an entry without a location draws nothing.
 */
package io.jibble.core.jibbleframework.presenters;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import io.jibble.core.jibbleframework.domain.GeoFence;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.interfaces.MapPopupUI;

import java.util.List;

public class MapPopupPresenter implements Parcelable {

    public MapPopupUI UI;

    private TimeEntry timeEntry;

    /**
     * Neither constructor sets this list and the parcel does not restore it, so
     * setGeoFenceLocations must run before loadData iterates it.
     */
    private List<GeoFence> geoFenceLocations;

    // LOAD DATA

    public void loadData() {
        Location location = timeEntry.getLocation();

        // With no location, neither the point nor the geofences are drawn.
        if (location == null) {
            return;
        }

        UI.showMapPoint(location.getLatitude(), location.getLongitude());

        if (!geoFenceLocations.isEmpty()) {
            for (GeoFence geoFence: geoFenceLocations) {
                UI.showGeoFence(geoFence);
            }
        }
    }

    public MapPopupPresenter(TimeEntry timeEntry) {
        this.timeEntry = timeEntry;
    }

    private MapPopupPresenter(Parcel in) {
        timeEntry = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<MapPopupPresenter> CREATOR = new Creator<MapPopupPresenter>() {
        @Override
        public MapPopupPresenter createFromParcel(Parcel in) {
            return new MapPopupPresenter(in);
        }

        @Override
        public MapPopupPresenter[] newArray(int size) {
            return new MapPopupPresenter[size];
        }
    };

    //Navigation

    public void close() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the time entry crosses the parcel; geofences and UI must be set again on the
        // restored instance.
        dest.writeParcelable(timeEntry, 0);
    }

    public List<GeoFence> getGeoFenceLocations() {
        return geoFenceLocations;
    }
    public void setGeoFenceLocations(List<GeoFence> geoFenceLocations) {
        this.geoFenceLocations = geoFenceLocations;
    }
    public void setUI(MapPopupUI UI) {
        this.UI = UI;
    }
}
