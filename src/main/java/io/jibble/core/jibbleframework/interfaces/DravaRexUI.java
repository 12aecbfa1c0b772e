/*
 * Declares the screen-level callbacks for the DravaRex screen and extends GenericUI. The
 * implementer receives a DravaRexPresenter through setPresenter and a PresenterContainer to
 * display. It has paired show and hide calls for the recycler view, search bar, no-results state
 * and add-member button.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.presenters.DravaRexPresenter;
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter;

public interface DravaRexUI extends GenericUI{
	void showPresenterContainer(PresenterContainer dravaRexPresenterContainer);
	void showRecyclerView();
	void hideRecyclerView();
	void showCompanyName(String companyTitle);
	void setPresenter(DravaRexPresenter dravaRexPresenter);
	void showSearchBar();
	void hideSearchBar();
	void showFetchError();
	void showNoResultsFound();
	void hideNoResultsFound();
	/**
	 * Takes a ready TimesheetPresenter rather than timesheet data, so the weekly screen it opens
	 * is driven by that presenter.
	 */
	void showWeeklyTimesheetsScreen(TimesheetPresenter timesheetPresenter);
	void showAddMemberButton();
	void hideAddMemberButton();
	void openCreateNewMemberScreen();
	void showCurrentUserOrOwnerCannotBeDeletedWarning();
	void showMemberRemovedSuccessfully();
	void hideLoadingView();
	void showTitle(String title);
	void hideToolbarBackNavigationIcon();
	/**
	 * Receives the whole Person whose details are to be shown.
	 */
	void showMemberDetailScreen(Person person);
}
