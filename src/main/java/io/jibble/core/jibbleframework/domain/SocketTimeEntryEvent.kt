/*
 * Immutable value pairing an event type and a time entry with an object id.
 */
package io.jibble.core.jibbleframework.domain

data class SocketTimeEntryEvent (
    val eventBusEventType: EventBusEventType,
    val timeEntry: TimeEntry,
    val objectId: String
)
