/*
 * Loads the action log entries for one time entry from the Parse "ActionLog" class, newest first,
 * and converts each into an ActionLogPayload passed to the caller's callback once the background
 * query finishes. It also exposes the changelog list held statically by ViewTimeEntryPresenter.
 */
package io.jibble.core.jibbleframework.service

import com.parse.ParseObject
import com.parse.ParseQuery

import io.jibble.core.jibbleframework.domain.ActionLog
import io.jibble.core.jibbleframework.domain.ActionLogPayload
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.presenters.ViewTimeEntryPresenter

class ActionLogService {
    /* ---- Callback to receive data asynchronously ---- */
    interface ActionLogPayloadCallback<T> {
        fun done(result: T?, e: Exception?)
    }

    /**
     * Get ActionLog which matches time entry objectId
     */
    fun getActionLog(entry: TimeEntry?, callback: ActionLogPayloadCallback<List<ActionLogPayload>>) {
        val entryObjectId = entry?.objectId
        // Without an objectId no query is issued, and the callback gets a null result and an
        // exception straight away.
        if (entryObjectId == null) {
            callback.done(null, Exception("Action log can be loaded only for time entry with existing objectId"))
            return
        }

        val query = ParseQuery.getQuery<ParseObject>("ActionLog")
        query.whereEqualTo("relatedObjectId", entryObjectId)
        query.orderByDescending("date")
        query.findInBackground { objects, e ->
            if (objects != null && objects.isNotEmpty() && e == null) {
                val list = ArrayList<ActionLogPayload>()
                for (log in objects as List<ActionLog>) {
                    val date = log.date
                    val payloadData = log.payload
                    // Logs missing a date or payload are skipped, so the list sent at 41 can be
                    // empty even when rows were found.
                    if (date != null && payloadData != null) {
                        list.add(ActionLogPayload.parsePayload(payloadData as MutableMap<String, Any>, date))
                    }
                }
                callback.done(list, null)
            } else {
                callback.done(null, Exception("No ActionLog data"))
            }
        }
    }

    /**
     * Returns the action log changelog list provided by ViewTimeEntryPresenter
     */
    val actionLogChangelogList: List<ActionLogPayload>
        get() = ViewTimeEntryPresenter.actionLogChangelogList
}
