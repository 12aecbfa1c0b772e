/*
 * Declares the home dashboard's view operations. They cover a weekly times bar chart fed with
 * MPAndroidChart BarData, with axis setup and maximum values, and a summary pie chart fed with
 * PieData, with a switcher dialog and legend. Both charts have loading and empty states. The rest
 * covers a recent-activity widget with info or timer text and resume/stop buttons, the previous
 * entry, the who-is-in/out list, the company name, in/out popups and errors, and hand-offs to the
 * ZendeRia and confirm-entry screens.
 */
package io.jibble.core.jibbleframework.interfaces;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.presenters.HomePresenter;

import java.util.ArrayList;

public interface HomeUI extends GenericUI {

    void showRetrySnackBar();

    void showZendeRia(TimeEntry timeEntry, Person person, Company company, ArrayList<PowerUp> powerUps, boolean isWebCheckInAllowed);

    void showTotalWorkHours(String preparedString);

    void showWeeklyTimeSheetTitle(String title);

    /**
     * X-axis setup takes one label per bar, while the Y axis is set up without arguments.
     */
    void initBarChartXAxisVisual(String[] barLabels);

    void initBarChartYAxisVisual();

    /**
     * Binds the HomePresenter to this view.
     */
    void setPresenter(HomePresenter presenter);

    void showTimesBarChartData(BarData barData);

    void showTimesLoading();

    void stopSwipeRefresh();

    void showSummaryLoading();

    void showSummarySwitcherBtnTitle(String btnTitle);

    void setSummarySwitcherBtnClickListener();

    void toggleSummarySwitcherBtnClickable(boolean isClickable);

    /**
     * The dialog receives the option labels and the index to preselect.
     */
    void showSummarySwitcherSelectionDialog(String[] items, int selectedIndex);

    void showSummaryTitle(String summaryTitle);

    void showSummaryPieChartData(PieData pieData);

    void toggleVisibilityOfSummaryCharts(boolean isVisible);

    void toggleVisibilityOfTimesCharts(boolean isVisible);

    void toggleVisibilityOfLegend(boolean isVisible);

    void showNoDataToDisplayInfo();

    void changeHeightOfPieChartWidgetHolder(int height);

    void hideSummaryLoading();

    void hideTimesLoading();

    void showRecentActivityLoading();

    void hideRecentActivityLoading();

    void showActivityTime(String timeDiff);

    void showRecentActivityResumeButton();

    void showRecentActivityStopButton();

    void showLegendPieSliceInfo(String label, String percentage);

    void toggleVisibilityOfResumeStopButton(boolean isVisible);

    void showWhoIsInOutList();

    void hideWhoIsInOutList();

    void showPrevJibble();

    void hidePrevJibble();

    void showRecentActivity();

    void hideRecentActivity();

    void showRecentActivityWidget();

    void hideRecentActivityWidget();

    void showRecentActivityInfoText(String infoText);

    void showLastJibbleInOutInfo(String info);

    void showPrevJibbleDetails(String details);

    /**
     * The bounds are longs, and an int granularity sets the bar chart's axis step.
     */
    void showBarChartMaximumValues(long minValue, long maxValue, int granularity);

    void showCompanyName(String companyName);

    /**
     * This overload's flag is isOffline, whereas showZendeRia passes isWebCheckInAllowed.
     */
    void showConfirmTimeEntry(TimeEntry timeEntry, Person person, Company company, ArrayList<PowerUp> powerUps, boolean isOffline);

    void showJibbleInSuccessPopup();

    void showJibbleOutSuccessPopup();

    void showDoubleInError();

    void showDoubleOutError();

    void showNotAllowedToJibbleWithThatClient();

    void showNotAllowedToJibbleWithThatActivity();

    void toggleVisibilityOfWeeklyTimesHolder(boolean isVisible);

    void toggleEmptyStateForWeeklySummary(boolean isVisible);

    void toggleEmptyStateForWeeklyTimes(boolean isVisible);

    void showOfflineButton();

    /**
     * Alternative to showRecentActivityInfoText for timer text.
     */
    void showRecentActivityInfoTextAsTimer(String timer);
}
