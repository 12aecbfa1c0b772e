package io.jibble.core.jibbleframework.presenters

import io.jibble.core.jibbleframework.domain.TimesheetDay
import io.jibble.core.jibbleframework.interfaces.TimesheetCellUI

/**
 * One day cell of a timesheet; position must be set to the cell's index before tapped.
 */
class TimesheetCellPresenter(val timesheetDay: TimesheetDay, private val timesheetPresenter: TimesheetPresenter) {
    lateinit var timesheetCellUI: TimesheetCellUI
    var position: Int = 0

    // region Helpers & UI Helpers

    private fun loadCurrentDayIndicator() {
        timesheetCellUI.showCurrentDayIndicator(timesheetDay.indicator)
        timesheetCellUI.updateDateColors(timesheetDay.indicator)
    }

    // endregion

    // region Loaders

    fun loadData() {
        loadDayText()
        loadDateText()
        loadTimeText()
        loadCurrentDayIndicator()
    }

    // region Actions

    fun tapped() {
        // The day's data is reloaded before the selection moves to this position.
        timesheetPresenter.reloadDataForDay(timesheetDay.dateObj)
        timesheetPresenter.selectDate(position)
    }

    // endregion

    // endregion

    // region UI Loaders

    private fun loadDateText() {
        timesheetCellUI.showDateText(timesheetDay.dateStr)
    }

    private fun loadDayText() {
        // Only the first letter of the day name is shown
        timesheetCellUI.showDayText(timesheetDay.dayOfWeek.first().toString())
    }

    private fun loadTimeText() {
        timesheetCellUI.showTimeText(timesheetDay.time)
    }

    // endregion

    // region Setters

    fun setUI(timesheetCellUI: TimesheetCellUI) {
        this.timesheetCellUI = timesheetCellUI
    }

    // endregion
}
