/*
 * Draws the fences and the position it was given, and leaves every decision to its presenter.
 * newInstance packs the fences and the optional location into the arguments. onCreate passes them
 * on, and once the view exists the presenter is attached and loadData fills the map and the texts
 * through the UI methods. The MapView gets the fragment's lifecycle calls by hand. Every drawing
 * goes through withMap, which styles the map before running each block, and onDestroyView ends the
 * map before the presenter is detached.
 */
package app.confirmtimeentry

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView


import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.domain.GeoFence
import io.jibble.core.jibbleframework.interfaces.AuthorisedLocationsBottomSheetUI
import io.jibble.core.jibbleframework.presenters.AuthorisedLocationsBottomSheetPresenter

import java.util.ArrayList

/**
 * Sheet with the geofences the user may clock in from: a map of the fences and the user's
 * position, the list with distances, an empty state and an out-of-locations warning.
 */
class AuthorisedLocationsBottomSheet : BottomSheetDialogFragment(), AuthorisedLocationsBottomSheetUI {

    /**
     * Lazy, so it is created on first use in onCreate and is then kept for the fragment's whole
     * life, across view recreations.
     */
    private val presenter by lazy { AuthorisedLocationsBottomSheetPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter needs both; without a location the sheet shows its empty state.
        val geoFences = arguments?.getParcelableArrayList<GeoFence>(ARG_GEO_FENCES)
        val location = arguments?.getParcelable<Location>(ARG_LOCATION)
        if (geoFences != null && location != null) {
            presenter.readArgumentsBundle(geoFences, location)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_authorised_locations_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without Play services the map stays an empty area and its callbacks never run.
        view.findViewById<MapView>(R.id.authorised_locations_map_view)?.onCreate(null)

        // setUI must run before loadData, because loadData answers through this UI.
        presenter.setUI(this)
        presenter.loadData()
    }

    override fun onResume() {
        super.onResume()
        // MapView needs these lifecycle calls forwarded. After onDestroyView the view is null and
        // the safe calls skip them.
        view?.findViewById<MapView>(R.id.authorised_locations_map_view)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.authorised_locations_map_view)?.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed before super, while view still returns the layout to look it up in.
        view?.findViewById<MapView>(R.id.authorised_locations_map_view)?.onDestroy()
        super.onDestroyView()
        presenter.detachUI()
    }

    override fun showMap() {
        view?.findViewById<View>(R.id.fl_authorised_locations_map)?.visibility = View.VISIBLE
    }

    override fun drawGeoFenceCircleOnMap(geoFencePosition: Location, radius: Double) {
        // Without an attached context there are no colours to resolve, so the circle is skipped.
        val context = context ?: return
        withMap { googleMap -> googleMap.addGeoFenceCircle(context, geoFencePosition, radius) }
    }

    override fun showLocation(geoFencePosition: Location, radius: Int) {
        // The second argument is the pin type: 1 (green) inside a fence, 0 (red) outside.
        val pin = if (radius == 1) R.drawable.ic_location_green_pin else R.drawable.confirm_ic_location_red_pin
        val markerBitmap = BitmapFactory.decodeResource(resources, pin)
        val target = LatLng(geoFencePosition.latitude, geoFencePosition.longitude)

        withMap { googleMap ->
            googleMap.addMarker(
                MarkerOptions()
                    .position(target)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
            )
            // Zoom level 14, centred on the marker. Each call adds a marker and moves the camera
            // to it.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14f))
        }
    }

    override fun showEmptyState() {
        view?.findViewById<TextView>(R.id.tv_authorised_locations_empty)?.visibility = View.VISIBLE
    }

    override fun hideEmptyState() {
        view?.findViewById<TextView>(R.id.tv_authorised_locations_empty)?.visibility = View.GONE
    }

    override fun showLocationsList(locationsListText: Spannable?) {
        view?.findViewById<TextView>(R.id.tv_authorised_locations_list)?.text = locationsListText
    }

    override fun showOutOfLocationsWarning() {
        view?.findViewById<TextView>(R.id.tv_out_of_locations_warning)?.visibility = View.VISIBLE
    }

    override fun hideOutOfLocationsWarning() {
        view?.findViewById<TextView>(R.id.tv_out_of_locations_warning)?.visibility = View.GONE
    }

    /**
     * Runs the block once the map is ready; without a map it never runs.
     */
    private fun withMap(block: (GoogleMap) -> Unit) {
        val mapView = view?.findViewById<MapView>(R.id.authorised_locations_map_view) ?: return
        // The map is requested on every call. The callback may arrive after the view is gone,
        // which the null check below covers.
        mapView.getMapAsync { googleMap ->
            if (view == null) {
                return@getMapAsync
            }
            googleMap.uiSettings.setAllGesturesEnabled(false)
            // requireContext cannot throw here, because a non-null view means the fragment is
            // still attached.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.time_entry_map_gray_style))
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            block(googleMap)
        }
    }

    companion object {
        private const val ARG_GEO_FENCES = "geo_fences"
        private const val ARG_LOCATION = "location"

        fun newInstance(geoFences: List<GeoFence>, location: Location?): AuthorisedLocationsBottomSheet {
            return AuthorisedLocationsBottomSheet().apply {
                arguments = Bundle().apply {
                    // Copied into an ArrayList because Bundle stores parcelable lists only in that
                    // type.
                    putParcelableArrayList(ARG_GEO_FENCES, ArrayList(geoFences))
                    // A null location is stored as it is, and onCreate then skips
                    // readArgumentsBundle altogether.
                    putParcelable(ARG_LOCATION, location)
                }
            }
        }
    }
}
