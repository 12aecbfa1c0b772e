/*
 * Builds an action-log entry from a loosely typed payload map, pulling out the notes, the author
 * and the before and after time-entry states, and stamping it with a date passed in separately.
 */
package io.jibble.core.jibbleframework.domain

import java.util.Date

data class ActionLogPayload (val notes: String?, val original: TimeEntryDiff?, val updated: TimeEntryDiff?, val author: Author?,val date: Date) {
    companion object {
        fun parsePayload(payloadMap: Map<String, Any?>, payloadDate: Date): ActionLogPayload {
            return ActionLogPayload(
                    Mapper.map(payloadMap["notes"])
                    ,TimeEntryDiff.parseTimeEntryDiff(Mapper.map(payloadMap["original"]))
                    ,TimeEntryDiff.parseTimeEntryDiff(Mapper.map(payloadMap["object"]))
                    ,Author.parseAuthor(Mapper.map(payloadMap["author"]))
                    ,payloadDate)
        }


    }
}
