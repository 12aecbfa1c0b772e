/*
 * Carries a time entry together with the event bus type under which it is posted.
 */
package io.jibble.core.jibbleframework.domain.models

import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.TimeEntry

data class TimeEntrySavedEvent(val eventBusEventType: EventBusEventType, val timeEntry: TimeEntry) {

}
