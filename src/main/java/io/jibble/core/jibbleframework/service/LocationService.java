/*
 * Wraps Google Play services location access for a caller that drives it through a fixed sequence.
 * initialize builds a GoogleApiClient only when Play services are available, and connect starts
 * the connection. Once the caller's connection callback fires, onLocationApiConnected requests
 * repeated updates for the given listener and reports one current location through
 * LocationServiceCallback. stopLocationServices removes the listener and disconnects. The client
 * is kept in a field these methods share; if initialize did not build it, connect, disconnect and
 * stopLocationServices do nothing.
 */
package io.jibble.core.jibbleframework.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService {

    /**
     * Null until initialize finds Play services available; connect, disconnect,
     * stopLocationServices and isGoogleApiClientConnected test for null first.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set on each onLocationApiConnected call and used only there for the fallback last-location
     * lookup.
     */
    private FusedLocationProviderClient fusedLocationClient;

    private boolean checkPlayServices(Context context) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as missing or out-of-date Play services, counts as
        // unavailable.
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    private void initGoogleApiClient(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                     GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener,
                                     Context context) {

        // Registers the caller's callbacks so the caller learns when the connection succeeds or
        // fails; the client is built but not connected until connect is called.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    public void connect() {

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    public void disconnect() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    public void initialize(
            Context context,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener
    ) {

        if (checkPlayServices(context)) {
            initGoogleApiClient(connectionCallbacks, onConnectionFailedListener, context);
        }
    }

    public boolean isGlobalLocationEnabled(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is switched on in system settings; it
        // says nothing about the app's permissions.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void onLocationApiConnected(LocationServiceCallback callback,
                                       LocationListener listener,
                                       Context context) {


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for updates about every 2000 ms but accepts them as often as every 1000 ms, at
        // high-accuracy priority.
        locationRequest.setInterval(2 * 1000);
        locationRequest.setFastestInterval(1 * 1000);

        // Returns without calling the callback when neither fine nor coarse permission is granted,
        // so the caller gets no result in that case.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
        // Updates are delivered to the listener through googleApiClient until stopLocationServices
        // removes them.
        fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, listener);

        Location location = fusedLocationProviderApi.getLastLocation(googleApiClient);

        // When the legacy API has no cached fix, the FusedLocationProviderClient is asked
        // asynchronously. On success the callback later gets either the location or a
        // Resources.NotFoundException if it is still null.
        if (location == null) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(location1 -> {

                if (location1 != null) {

                    callback.done(location1, null);

                } else {

                    callback.done(null, new Resources.NotFoundException("Location not found or not available"));
                }
            });
        } else {

            callback.done(location, null);
        }
    }

    /**
     * Removes the listener's updates before disconnecting; if the client was never built or is not
     * connected, neither step happens.
     */
    public void stopLocationServices(LocationListener listener) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener);
            googleApiClient.disconnect();
        }
    }

    /**
     * Receives either a location with a null cause, or a null location with the cause of the
     * failure.
     */
    public interface LocationServiceCallback {

        void done(Location location, Exception cause);
    }

    public boolean isGoogleApiClientConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    // Is Location Enabled
    public boolean isLocationEnabled(Context context) {
        // Checks only the fine-location permission, so coarse-only permission gives false even
        // though onLocationApiConnected would proceed with it.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    // Is Mock Location enabled
    public boolean isMockLocationEnabled(Context context, Location location) {

        // A null location is reported as not mocked.
        if (location == null) {
            return false;
        }

        return location.isFromMockProvider();
    }
}
