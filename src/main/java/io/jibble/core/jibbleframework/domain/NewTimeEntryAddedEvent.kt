/*
 * Event-bus message reporting a new time entry together with an integer action code.
 */
package io.jibble.core.jibbleframework.domain

data class NewTimeEntryAddedEvent(val eventBusEventType: EventBusEventType = EventBusEventType.NEW_TIME_ENTRY_ADDED, val action: Int)
