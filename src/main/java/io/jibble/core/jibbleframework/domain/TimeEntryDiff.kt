/*
 * Builds a partial set of time-entry fields from a loosely typed map, converting each field with
 * Mapper.map from the key of the same name.
 */
package io.jibble.core.jibbleframework.domain

import java.util.Date

data class TimeEntryDiff(
    val date: Date?,
    val notes: String?,
    val activity: Activity?,
    val client: Client?,
    val hiddenAt: Date?
) {

    companion object {
        /**
         * Returns null only when the map itself is null. A map that lacks some keys still yields a
         * diff, and each missing field gets whatever Mapper.map returns for null.
         */
        fun parseTimeEntryDiff(map: Map<String, Any?>?): TimeEntryDiff? {
            if (map == null) return null
            return TimeEntryDiff(
                Mapper.map<Date>(map["date"]),
                Mapper.map(map["notes"]),
                Mapper.map(map["activity"]),
                Mapper.map(map["client"]),
                Mapper.map<Date>(map["hiddenAt"])
            )
        }
    }
}
