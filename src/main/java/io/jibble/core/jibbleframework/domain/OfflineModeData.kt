/*
 * Parse object subclass stored under the class name OfflineModeData, bundling a team with its
 * activities, geofences, clients, team members and power-ups. Each property reads and writes a
 * Parse field of the same name, using getParseObject or getList to read and put to write.
 */
package io.jibble.core.jibbleframework.domain

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("OfflineModeData")
class OfflineModeData : ParseObject() {

    var team: Company?
        get() = getParseObject("team") as Company?
        set(team) {
            put("team", team as Company)
        }

    var activities: List<Activity>?
        get() = getList("activities")
        set(activities) {
            put("activities", activities as List<Activity>)
        }

    var geoFences: List<GeoFence>?
        get() = getList("geoFences")
        set(geoFences) {
            put("geoFences", geoFences as List<GeoFence>)
        }

    var clients: List<Client>?
        get() = getList("clients")
        set(clients) {
            // Unlike the other setters, this one skips writing when given a null list, so the
            // clients already stored stay in place.
            if (clients != null) {
                put("clients", clients)
            }
        }

    var teamMembers: List<Person>?
        get() = getList("teamMembers")
        set(teamMembers) {
            put("teamMembers", teamMembers as List<Person>)
        }

    var powerUps: List<PowerUp>?
        get() = getList("powerUps")
        set(powerUps) {
            put("powerUps", powerUps as List<PowerUp>)
        }
}
