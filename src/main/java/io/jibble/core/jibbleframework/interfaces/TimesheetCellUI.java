/*
 * One timesheet cell with date, day and time text; the current-day indicator takes an int
 * visibility, and the date colors take an int.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface TimesheetCellUI {
    void showDateText(String text);
    void showDayText(String text);
    void showTimeText(String text);
    void showCurrentDayIndicator(int visibility);
    void updateDateColors(int color);
}
