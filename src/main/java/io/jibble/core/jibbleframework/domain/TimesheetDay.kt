/*
 * One timesheet day: text labels, the matching Date and an indicator that can be reassigned.
 */
package io.jibble.core.jibbleframework.domain

import java.util.Date

data class TimesheetDay(
    val dayOfWeek: String,
    val dateStr: String,
    val dateObj: Date,
    val time: String,
    var indicator: Int
)
