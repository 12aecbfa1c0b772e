/*
 * Holds geofence lists keyed by string; the default LinkedHashMap keeps keys in insertion order.
 */
package io.jibble.core.jibbleframework.domain

class GeoFencesArray {
    var geoFencesMap: Map<String, List<GeoFence>> = LinkedHashMap()
}
