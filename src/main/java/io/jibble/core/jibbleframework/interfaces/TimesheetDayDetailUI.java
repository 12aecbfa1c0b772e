/*
 * Declares the day detail screen, which is given its TimesheetDayDetailPresenter and a
 * PresenterContainer to show. It covers loading and fetch errors, the new-entry button, swipe
 * refresh, delete and edit warnings, and an empty state toggled by a boolean. Its view and add
 * screens open with a TimeEntry, a Person and a PowerUp list.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter;

import java.util.ArrayList;

public interface TimesheetDayDetailUI {
	void setPresenter(TimesheetDayDetailPresenter timesheetDayDetailPresenter);
	void showPresenterContainer(PresenterContainer timesheetDayDetailPresenterContainer);
	void showFetchError();
	void hideLoadingView();
	void showNewTimeEntryFabButton();
	void hideNewTimeEntryFabButton();
	/**
	 * The delete warning takes an int id while the edit warning takes none, so only deletion
	 * passes an identifier through the dialog.
	 */
	void showProductivityDataLostWarningDialogWhenDelete(int id);
	void showProductivityDataLostWarningDialogWhenEdit();
	void openDeleteTimeEntryBottomSheet(TimeEntry entry);
	void stopSwipeRefresh();
	void showViewTimeEntryScreen(TimeEntry timeEntry,Person person,ArrayList<PowerUp> powerUps);
	/**
	 * Takes the same TimeEntry, Person and PowerUp list as showViewTimeEntryScreen, so the two
	 * screens are opened with matching data.
	 */
	void showAddNewTimeEntryScreen(TimeEntry timeEntry,Person person,ArrayList<PowerUp> powerUps);
    void showTimeEntryDeleteSuccessToast();
	void toggleVisibilityOfEmptyState(boolean shouldShow);
	void showJibbleInSuccessPopup();
	void showJibbleOutSuccessPopup();
}
