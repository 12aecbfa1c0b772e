/*
 * Builds the content of a bottom sheet listing authorised geofence locations relative to a given
 * user location. After readArgumentsBundle stores the fences and the location, and setUI attaches
 * the view, loadData makes one pass over them. It shows the map and draws each fence circle while
 * filling locationDistancesList with one text per fence. It then marks the nearest fence, reports
 * whether the user is inside any fence and renders a styled list. Every view call uses a nullable
 * reference, so nothing is shown while the view is detached.
 */
package io.jibble.core.jibbleframework.presenters

import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import io.jibble.core.jibbleframework.domain.GeoFence
import io.jibble.core.jibbleframework.interfaces.AuthorisedLocationsBottomSheetUI

class AuthorisedLocationsBottomSheetPresenter {

    var authorisedLocationsBottomSheetUI: AuthorisedLocationsBottomSheetUI? = null
    private var geoFenceList = ArrayList<GeoFence>()
    private var userLocation: Location? = null
    private var currentUserGeoFenceLocation: Location? = null
    /**
     * Holds one entry per geofence, in geoFenceList order, and is read back by index. Each entry
     * is a whole-kilometre text such as "3km", the text "Inside radius", or "" for a fence with no
     * location. The nearest entry later gets a " Nearest" suffix.
     */
    private val locationDistancesList: MutableList<String> = mutableListOf()

    fun loadData() {
        if (geoFenceList.isEmpty()) {
            authorisedLocationsBottomSheetUI?.showEmptyState()
            return
        } else {
            authorisedLocationsBottomSheetUI?.hideEmptyState()
        }
        // The order matters. The perimeter step fills locationDistancesList before
        // loadLocationsList indexes it, and checkUserInGeoFence sets currentUserGeoFenceLocation
        // before loadUserLocation reads it.
        loadMap()
        drawGeoFencePerimeterOnMap()
        checkUserInGeoFence()
        loadUserLocation()
        loadLocationsList()
    }

    /**
     * Must be called before loadData; the given list reference is stored as is.
     */
    fun readArgumentsBundle(geoFences:ArrayList<GeoFence>,location: Location){
        userLocation = location
        this.geoFenceList = geoFences
    }

    private fun loadLocationsList() {
        authorisedLocationsBottomSheetUI?.showLocationsList(createLocationTextFromGeoFence())
    }

    /**
     * For each fence this appends a bold, enlarged title line, then its address line when the
     * address is non-empty, then its distance text followed by a blank line.
     */
    private fun createLocationTextFromGeoFence() : Spannable{
        val spannableBuilder = SpannableStringBuilder()
        for (i in geoFenceList.indices) {
            val titleSpannable = createTitleSpannable(i)
            createAddressSpannable(i, titleSpannable)
            val distanceSpannable =createDistanceSpannable(i)
            titleSpannable.append(distanceSpannable)
            spannableBuilder.append(titleSpannable)
        }
        return spannableBuilder
    }

    private fun createAddressSpannable(
        i: Int,
        titleSpannable: SpannableStringBuilder
    ) {
        val address = geoFenceList[i].address
        if (address.isNotEmpty()) {
            titleSpannable.append(address).append("\n")
        }
    }

    private fun createTitleSpannable(i: Int): SpannableStringBuilder {
        val titleSpannable = SpannableStringBuilder()
        titleSpannable.append(geoFenceList[i].name).append(" ").append("\n")
        titleSpannable.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            titleSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        titleSpannable.setSpan(
            RelativeSizeSpan(1.3F),
            0,
            titleSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        titleSpannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            titleSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return titleSpannable
    }

    private fun createDistanceSpannable(location: Int): SpannableStringBuilder{
        val distanceSpannable = SpannableStringBuilder()
        distanceSpannable.append(locationDistancesList[location]).append("\n\n")
        distanceSpannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            distanceSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // This is an exact match against the text that calculatePerimeters writes for a fence
        // containing the user.
        if(locationDistancesList[location] == "Inside radius") {
            distanceSpannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#69c050")),
                0,
                distanceSpannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }else if (locationDistancesList[location].contains("Nearest")){
            // the trailing "Nearest" label gets its own highlight colour
            val length = locationDistancesList[location].length-7
            // Take "4km Nearest" followed by "\n\n": length is 11 - 7 = 4, so "4km " gets the
            // first colour, and "Nearest" plus the two newlines get the second.
            distanceSpannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#808080")),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            distanceSpannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF7922")),
                length,
                distanceSpannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }else{
            // This branch covers plain kilometre texts and the empty text of a fence without a
            // location.
            distanceSpannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#808080")),
                0,
                distanceSpannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return distanceSpannable
    }

    private fun loadUserLocation() {
        // This is non-null only when checkUserInGeoFence found a containing fence, and the view
        // then gets 1 for inside and 0 for outside. Nothing is shown without a user location.
        val inGeofence = currentUserGeoFenceLocation != null
        userLocation?.let { authorisedLocationsBottomSheetUI?.showLocation(it,
            if (inGeofence) 1 else 0
        ) }
    }

    private fun drawGeoFencePerimeterOnMap() {
        // calculatePerimeters must run first, because calculateDistanceTexts rewrites one of the
        // entries it adds.
        calculatePerimeters()
        calculateDistanceTexts()
    }

    // Marks the closest geofence, unless the user is already inside one
    private fun calculateDistanceTexts(){
        var min = 1000000
        var nearest = 0
        var position = 0
        if(geoFenceList.isEmpty()) return
        // When any fence contains the user, no entry is marked as nearest.
        if(locationDistancesList.contains("Inside radius")) return
        for ((index, location) in locationDistancesList.withIndex()){
            // Only "<n>km" texts parse, and "" gives null and is skipped. For ["5km", "", "2km"],
            // min becomes 2 at index 2, giving "2km Nearest". On ties the first fence wins because
            // the comparison is strict.
            val distance = location.replace("km","",false).toIntOrNull()
            if (distance != null && distance < min){
                min = distance
                nearest = distance
                position = index
            }
        }
        locationDistancesList[position] = "$nearest" + "km" + " Nearest"
    }

    private fun calculatePerimeters() {
        if(geoFenceList.isEmpty()) return
        // Without a user location no distances are added and no circles are drawn.
        val userLocation = userLocation ?: return
        for (geoFence in geoFenceList){
            val geoPoint = geoFence.location
            if (geoPoint != null) {
                val location = Location("GeoFence")
                location.latitude = geoPoint.latitude
                location.longitude = geoPoint.longitude
                val distance = location.distanceTo(userLocation)
                // A distance equal to the radius counts as inside, which matches the <= test in
                // checkLocationInGeoFences.
                if(distance > geoFence.radiusInMeters){
                    // Integer division truncates: 2750.6 m becomes 2750 and then 2, so the text is
                    // "2km". Any outside distance under 1000 m shows "0km".
                    val distanceInKm = (distance.toInt()/1000).toString()
                    locationDistancesList.add("${distanceInKm}km")
                }else{
                    locationDistancesList.add("Inside radius")
                }
                authorisedLocationsBottomSheetUI?.drawGeoFenceCircleOnMap(location,geoFence.radiusInMeters)
            }else{
                // This placeholder keeps the indices aligned with geoFenceList; no circle is drawn
                // for this fence.
                locationDistancesList.add("")
            }
        }
    }

    private fun checkUserInGeoFence() {
        currentUserGeoFenceLocation = checkLocationInGeoFences(userLocation)
        if (currentUserGeoFenceLocation != null) {
            authorisedLocationsBottomSheetUI?.hideOutOfLocationsWarning()
        } else {
            authorisedLocationsBottomSheetUI?.showOutOfLocationsWarning()
        }
    }

    /**
     * Returns a Location at the centre of the first fence whose radius reaches the given point. It
     * returns null when the point is null or lies outside all fences, and fences without a
     * location are skipped.
     */
    private fun checkLocationInGeoFences(location: Location?): Location? {
        if (location != null) {
            for (geoFence in geoFenceList) {
                val geoFenceLocation = Location("GeoFence")
                if (geoFence.location != null) {
                    geoFenceLocation.latitude = geoFence.location!!.latitude
                    geoFenceLocation.longitude = geoFence.location!!.longitude
                    val distance = geoFenceLocation.distanceTo(location).toDouble()
                    if (distance <= geoFence.radiusInMeters) {
                        return geoFenceLocation
                    }
                }
            }
        }
        return null
    }

    private fun loadMap() {
        authorisedLocationsBottomSheetUI?.showMap()
    }

    fun setUI(ui: AuthorisedLocationsBottomSheetUI) {
        this.authorisedLocationsBottomSheetUI = ui
    }

    fun detachUI() {
        authorisedLocationsBottomSheetUI = null
    }

}
