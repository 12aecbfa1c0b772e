/*
 * Shows a dialog with a map that a presenter fills in. newInstance parcels the presenter into the
 * arguments, onCreate reads it back and links it to this UI, and onActivityCreated wires the close
 * button, attaches a child map fragment and asks the presenter to load data. showMapPoint and
 * showGeoFence both wait for the map through getMapAsync before drawing, so the child map fragment
 * must be attached before loadData runs.
 */
package io.jibble.androidclient.cases.mappopup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.domain.GeoFence;
import io.jibble.core.jibbleframework.generic.GenericDialogFragment;
import io.jibble.core.jibbleframework.interfaces.MapPopupUI;
import io.jibble.core.jibbleframework.presenters.MapPopupPresenter;

public class MapPopupFragment extends GenericDialogFragment implements MapPopupUI {
    /**
     * The presenter is stored as a Parcelable under the key "presenter", the same key onCreate
     * reads, so it can be recovered even when the fragment is recreated from its arguments.
     */
    public static MapPopupFragment newInstance(MapPopupPresenter presenter) {

        Bundle args = new Bundle();

        MapPopupFragment fragment = new MapPopupFragment();
        args.putParcelable("presenter", presenter);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.closeButton)
    ImageButton closeButton;

    /**
     * Set in onCreate from the arguments; it must be non-null by the time onActivityCreated calls
     * loadData.
     */
    public MapPopupPresenter presenter;
    private SupportMapFragment mapFragment;

    public MapPopupFragment() {

    }

    /**
     * Draws the fence as a circle centred on its location, with the radius in meters on the
     * ground, while the stroke stays a fixed 3 pixels at any zoom.
     */
    private void drawGeoFence(GeoFence geoFence, GoogleMap googleMap) {
        googleMap.addCircle(new CircleOptions()
                .center(new LatLng(geoFence.getLocation().getLatitude(), geoFence.getLocation().getLongitude()))
                .radius(geoFence.getRadiusInMeters())
                .strokeColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.geofence_circle_stroke_color))
                .strokeWidth(3)
                .fillColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.geofence_circle_fill_color)));
    }

    private static void showMarker(LatLng latLng, Bitmap bitmap, GoogleMap googleMap) {
        // Clears every marker and shape first, so a geofence circle drawn earlier is wiped and
        // only stays if it is drawn after this call.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Zoom level 17 centres the camera on the point at street scale, jumping there without
        // animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    /**
     * Reuses the map fragment already in the container, such as one restored after a
     * configuration change, and adds a new one only when there is none.
     */
    private void addMapFragment() {
        SupportMapFragment existing = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapFragment);
        if (existing != null) {
            mapFragment = existing;
            return;
        }
        // The field may already hold a map fragment from an earlier call on this instance; that
        // one is reused instead of creating a second one.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
        }
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.mapFragment, mapFragment)
                .commit();
    }

    public void setPresenter(MapPopupPresenter presenter) {
        this.presenter = presenter;
        presenter.setUI(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the click listener needs closeButton, which onCreateView bound, and the
        // map fragment must be attached before loadData, since showMapPoint and showGeoFence
        // dereference mapFragment.
        setContext(App.getContext());
        setupClickListeners();
        addMapFragment();
        presenter.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist when the fragment came from newInstance; otherwise presenter stays null.
        if (getArguments() != null) {
            setPresenter(getArguments().getParcelable("presenter"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_popup,
                container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void showMapPoint(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // The pin bitmap is decoded on the calling thread before the map is ready, so the callback
        // only has to place the marker.
        Bitmap locationIcon = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.ic_location_green_pin);

        mapFragment.getMapAsync(googleMap -> {
            showMarker(latLng, locationIcon, googleMap);
        });
    }

    private void onCloseClicked(View view) {
        close();
    }

    private void setupClickListeners() {
        closeButton.setOnClickListener(view -> onCloseClicked(view));

    }

    public void close() {
        this.dismiss();
    }

    @Override
    public void showGeoFence(GeoFence geoFence) {
        mapFragment.getMapAsync(googleMap -> {
            drawGeoFence(geoFence, googleMap);
        });
    }
}
