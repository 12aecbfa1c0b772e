/*
 * Event-bus message pairing an event type with a timesheet presenter.
 */
package io.jibble.core.jibbleframework.domain

import io.jibble.core.jibbleframework.presenters.TimesheetPresenter

data class OpenCustomTimesheetEvent(val eventBusEventType: EventBusEventType, val timesheetPresenter: TimesheetPresenter)
