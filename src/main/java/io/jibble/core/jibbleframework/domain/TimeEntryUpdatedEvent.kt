/*
 * Wraps an updated time entry. The event type defaults to TIME_ENTRY_UPDATED, and both fields can
 * be reassigned.
 */
package io.jibble.core.jibbleframework.domain

data class TimeEntryUpdatedEvent (
    var eventBusEventType: EventBusEventType = EventBusEventType.TIME_ENTRY_UPDATED,
    var timeEntry: TimeEntry
)
