/*
 * Declares the people list screen and extends GenericUI. It has toggles for the recycler view,
 * search bar, no-results state and load-more text, plus separate count badges for in, out and all.
 * Navigation calls hand the implementer a Person, Company, TimeEntry or PowerUp list to open
 * further screens.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.presenters.AdminPasswordPresenter;

import java.util.ArrayList;

public interface PeopleListUI	extends GenericUI {
    void showAdminPasswordDialog(AdminPasswordPresenter adminPasswordPresenter);
    void displayShowMoreText();
    void displayShowLessText();
    void showRecyclerView();
    void hideRecyclerView();
    void showCompanyName(String companyName);
    void showSearchBar();
    void hideSearchBar();
    /**
     * Each badge receives its own int count; the three counts arrive in separate calls.
     */
    void displayInCountBadge(int inCount);
    void displayOutCountBadge(int outCount);
    void displayAllCountBadge(int allCount);
    /**
     * Passes allowViewData together with the Person, Company and PowerUp list;
     * showConfirmTimeEntry takes the same flag alongside a TimeEntry.
     */
    void showZendeRiaScreen(Person person, Company company, ArrayList<PowerUp> confirmatoryPowerList, boolean allowViewData);
    void showConfirmTimeEntry(TimeEntry entry, Person person, Company company, ArrayList<PowerUp> powerUps, boolean allowViewData);
    void showOfflineButton();
    void showPeoplePresenterContainer(PresenterContainer presenterContainer);
    void showNoResultsFound();
    void hideNoResultsFound();
    void showLoadMoreText();
    void hideLoadMoreText();
    void onPersonClicked(Person person);
    /**
     * Carries both the selected TimeEntry and its UploadLogEntry, along with the PowerUp list.
     */
    void whoIsInOutPersonClicked(TimeEntry selectedTimeEntry, UploadLogEntry selectedLogEntry, ArrayList<PowerUp> confirmatoryPowerList);
    void showUserHasNoPreviousEntryWarning();
    /**
     * Receives the team names as a CharSequence array together with the Person they apply to.
     */
    void showTeamSelectionDialog(CharSequence[] teamNames, Person selectedPerson);
    void showSelfieForcedButCameraDisabledWarning();
}
