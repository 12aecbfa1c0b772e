/*
 * View operations a weekly timesheet screen supplies beyond GenericUI: a TimesheetPresenter is
 * handed over through setPresenter, and the screen is then driven by showing or hiding its total,
 * list and week arrows, setting labels, and opening a day's detail.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter;
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter;

public interface TimesheetUI extends GenericUI {
    void showCompanyName(String timesheetData);
    void showUserNameOnToolbar(String userName);
    void showTotalTime();
    void hideTotalTime();
    void showTotalWorkHours(String totalWorkHours);
    void showTimesheetList();
    void hideTimesheetList();
    void hideNavigationBackIcon();
    void setPresenter(TimesheetPresenter timesheetPresenter);
    void showPresenterContainer(PresenterContainer container);
    /**
     * Each arrow state is its own method rather than a boolean argument.
     */
    void showPreviousWeekLeftArrowEnabled();
    void showPreviousWeekLeftArrowDisabled();
    void showNextWeekRightArrowEnabled();
    void showNextWeekRightArrowDisabled();
    void showTimesheetDatePickerText(String text);
    void hideLoadingView();
    void showFetchError();
    void showTimesheetDetail(TimesheetDayDetailPresenter presenterContainer);
}
