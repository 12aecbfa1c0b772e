/*
 * Holds one private date pattern for from and to dates, year-month-day.
 */
package io.jibble.core.jibbleframework.presenters;

public final class TimesheetPresenterKt {
    private static final String FROM_TO_DATE_FORMAT = "yyyy-MM-dd";

}
