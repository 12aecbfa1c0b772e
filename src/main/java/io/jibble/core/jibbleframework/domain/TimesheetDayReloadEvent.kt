/*
 * Immutable event that pairs an event type with the date it concerns.
 */
package io.jibble.core.jibbleframework.domain

import java.util.Date

data class TimesheetDayReloadEvent (
    val eventBusEventType: EventBusEventType,
    val date: Date
)
