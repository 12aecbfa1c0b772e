/*
 * Orders geofences by their distance in kilometres from a fixed point, nearest first. Elements
 * must be GeoFence, and a fence without a location sorts before all others.
 */
package io.jibble.core.jibbleframework.presenters

import com.parse.ParseGeoPoint
import io.jibble.core.jibbleframework.domain.GeoFence

class GeoFenceDistanceComparator<T : Any>(private val currentLocationGeoPoint: ParseGeoPoint) : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int =
            compareValues((o1 as GeoFence).location?.distanceInKilometersTo(currentLocationGeoPoint), (o2 as GeoFence).location?.distanceInKilometersTo(currentLocationGeoPoint))

}
