/*
 * Presenter for the team list screen. loadData clears the row presenters, sets up the toolbar, the
 * add button, the power-up flags, the title and the company name, then calls fetchData. fetchData
 * loads the member list on its own: for a manager it first looks up their person and then that
 * person's members, otherwise it asks for the whole company's people. A DispatchGroup callback
 * then shows either the stored error or the sorted, search-filtered rows. personList,
 * personException and presenterArray are shared by these callbacks, and setUI must be called
 * before loadData because dravaRexUI is lateinit.
 */
package io.jibble.core.jibbleframework.presenters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.parse.FindCallback
import com.parse.Parse
import com.parse.ParseException

import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.helpers.DispatchGroup
import io.jibble.core.jibbleframework.interfaces.DravaRexUI
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.UserService

@SuppressLint("ParcelCreator")
open class DravaRexPresenter (val powerUpArray: PowerUpArray,
                                    val person: Person,
                                    val context: Context ,
                                    val socketStatus: Boolean) : Parcelable {
    // region Models and Variables

    lateinit var dravaRexUI: DravaRexUI

    var companyService: CompanyService = CompanyService()
    var userService: UserService = UserService()
    var personService: PersonService = PersonService()
    var parseCache: ParseCache = ParseCache()
    var eventBusService: EventBusService = EventBusService()
    private var personList = ArrayList<Person>()
    private var personException: ParseException? = null
    /**
     * Holds DravaRexCellPresenter and LoadingPresenter rows. getPresenterContainer only appends to
     * it, so each caller clears it first.
     */
    var presenterArray = ArrayList<Any>()
    /**
     * An empty term means no filtering at all.
     */
    private var searchTerm = ""
    /**
     * Set by findPowerUps before fetchData runs, so the fetch callbacks read the current value
     * when deciding whether to drop members.
     */
    private var isPowerUpCollaborationEnabled: Boolean = false
    private var policiesPowerupForceSelfies: Boolean = false

    // endregion

    // region Helpers

    /**
     * Does all the calls to fetch data
     */
    private fun fetchData() {
        // This local shadows the constructor's person. The manager check uses the signed-in person
        // from personService, not the member this presenter was built with.
        val person = personService.currentPerson
        // Shows a list before any fetch returns. While personList is empty this gives a single
        // LoadingPresenter row.
        dravaRexUI.showPresenterContainer(getPresenterContainer(personList))

        val group = DispatchGroup()

        if (person.isManager) {
            loadPersonListOfManager(group)
        } else {
            loadPersonList(group)
        }

        // Runs once the work entered on the group has left. At that point personException holds
        // whatever the last callback stored.
        group.notify {
            if (personException != null) {
                dravaRexUI.showConnectionError(personException!!)
            } else {
                presentData()
            }
        }
    }

    /**
     * A null list gives an empty result and an empty term gives a copy. Otherwise a person matches
     * by case-insensitive substring on either name form, so "ann" keeps "Joanna Smith".
     */
    private fun filterPersonListBySearchTerm(personList: List<Person>?, searchTerm: String): ArrayList<Person> {
        if (personList != null) {
            if (searchTerm.isEmpty()) { // Search is inactive, return the whole array
                val filteredList = ArrayList<Person>()
                filteredList.addAll(personList)
                return filteredList
            }
        } else {
            return ArrayList()
        }

        val pattern = searchTerm.lowercase()
        val filteredList = ArrayList<Person>()

        for (person in personList) {
            if (person.fullName.lowercase().contains(pattern) || person.fullNameReversed.lowercase().contains(pattern)) { // found
                filteredList.add(person)
            }
        }

        return filteredList
    }

    /**
     * Keeps only people whose timeTrackingDisabled is false, in their original order.
     */
    private fun filterPersonListForExcludedMembers(peopleWithoutTimeTrackingDisabled: List<Person>): ArrayList<Person> {
        // Filter out members that have timeTrackingDisabled
        val finalPeopleList = ArrayList<Person>()

        for (person in peopleWithoutTimeTrackingDisabled) {
            if (person.timeTrackingDisabled.not()) {
                finalPeopleList.add(person)
            }
        }

        return finalPeopleList
    }

    /**
     * Reuses the group entry made in loadPersonListOfManager, so the leave below balances that
     * single enter.
     */
    private fun findPeopleOfManager(person: Person, group: DispatchGroup) {
        personService.findPersonListForManager(person, FindCallback { objects, e ->
            personList = if (objects != null) {
                if (isPowerUpCollaborationEnabled) {
                    filterPersonListForExcludedMembers(objects)
                } else {
                    ArrayList(objects)
                }
            } else {
                ArrayList()
            }

            // Overwritten on every callback, including with null when the lookup succeeds.
            this.personException = e
            group.leave()
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context)
    }

    /**
     * Both flags are reset first, so a powerUpArray without powerUps leaves them false.
     */
    private fun findPowerUps() {
        policiesPowerupForceSelfies = false
        isPowerUpCollaborationEnabled = false

        if (powerUpArray.powerUps == null) {
            return
        }

        this.policiesPowerupForceSelfies = powerUpArray.isPoliciesPowerupForceSelfies
        this.isPowerUpCollaborationEnabled = powerUpArray.isPowerUpCollaborationEnabled
    }

    /**
     * Carga el nombre de la current company,
     * porque la current company deberia ser una
     */
    private fun loadCompanyName() {
        // A name is shown only when exactly one company is current. Its first letter is
        // uppercased, so "acme" becomes "Acme", while a one-character name such as "a" passes
        // through unchanged.
        val companyArray = companyService.currentCompanyArray

        // Es team timesheets debe tener solo una (1) company
        if (companyArray != null && companyArray.size == 1) {
            val name = companyArray[0].name
            // conseguir la primer letra
            val nameFirstCapitalized = if (name.length > 1) {
                (name.substring(0, 1).uppercase()
                        + name.substring(1)) // agregar el resto
            } else {
                name
            }

            dravaRexUI.showCompanyName(nameFirstCapitalized)
        }
    }

    private fun loadPersonList(group: DispatchGroup) {
        // Matched by the single leave in the callback below.
        group.enter()

        val companyList = companyService.currentCompanyArray

        personService.findPersonListForCompany(companyList, FindCallback { objects, e ->
            personList = if (objects != null) {
                if (isPowerUpCollaborationEnabled) {
                    filterPersonListForExcludedMembers(objects)
                } else {
                    ArrayList(objects)
                }


            } else {
                ArrayList()
            }

            this.personException = e
            group.leave()
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context)
    }

    private fun loadPersonListOfManager(group: DispatchGroup) {
        // Left either on error here or in findPeopleOfManager's callback after a person is found.
        group.enter()

        val user = userService.currentUser
        val companyList = companyService.currentCompanyArray

        personService.findPerson(user, companyList, { person, e ->
            if (e != null) {
                this.personException = e
                group.leave()
            }

            // Chains a second lookup; the group stays entered until that one returns.
            if (person != null) {
                findPeopleOfManager(person, group)
            }
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context)
    }

    /**
     * Presents all the data to the UI
     */
    private fun presentData() {
        presentPeopleList()
        presentSearch()
    }

    /**
     * Present the people list on the UI
     */
    private fun presentPeopleList() {
        // Cleared so re-presenting, for example after a search change, does not append duplicate
        // rows.
        if (presenterArray.isNotEmpty()) {
            presenterArray.clear()
        }

        var personListToSort = ArrayList<Person>()
        personListToSort.addAll(personList)
        // Sorting happens before filtering, and the filter keeps order, so search results stay
        // alphabetical.
        sortPeopleByAz(personListToSort) // sort array of Person
        personListToSort = filterPersonListBySearchTerm(personListToSort, searchTerm)

        // With no matches getPresenterContainer is skipped, so no loading row appears; the list is
        // hidden and the no-results view shown.
        if (personListToSort.isNotEmpty()) {
            dravaRexUI.showPresenterContainer(getPresenterContainer(personListToSort))
        } else {
            dravaRexUI.hideRecyclerView()
            dravaRexUI.showNoResultsFound()
        }
    }

    private fun presentSearch() {
        // Counts the unfiltered personList, so typing a search term never hides the bar. For
        // example, 15 people show it and 14 hide it.
        if (personList.size >= 15) { // Show search
            dravaRexUI.showSearchBar()
        } else { // Hide search
            dravaRexUI.hideSearchBar()
        }
    }

    private fun sortPeopleByAz(personList: MutableList<Person>) {
        val companyList = companyService.currentCompanyArray
        // When this returns true the whole list sorts by last name, otherwise by first name. Both
        // comparisons ignore case, and sortWith is stable, so ties keep their fetched order.
        val isSortingLastNameForAnyCompanies: Boolean = personService.checkSortOptionForLastNameForCompanies(companyList)
        // sort the array
        if (isSortingLastNameForAnyCompanies) {
            personList.sortWith(Comparator { per1, per2 ->
                per1.lastName.compareTo(per2.lastName, ignoreCase = true)
            })
        } else {
            personList.sortWith(Comparator { per1, per2 ->
                per1.firstName.compareTo(per2.firstName, ignoreCase = true)
            })
        }
    }

    // endregion

    // region Data Source

    open fun getPresenterContainer(filteredList: ArrayList<Person>): PresenterContainer {
        // Also switches the screen back to the list view, undoing any no-results state from an
        // earlier presentation.
        dravaRexUI.showRecyclerView()
        dravaRexUI.hideNoResultsFound()

        if (filteredList.isNotEmpty()) {
            for (person in filteredList) {
                presenterArray.add(DravaRexCellPresenter(person, this, false))
            }
        } else { // add loading one
            // The loading row is given a listener that does nothing.
            presenterArray.add(LoadingPresenter(LoadingPresenter.LoadListener {  }))
        }

        return PresenterContainer(presenterArray)
    }

    // endregion

    // region UI Helpers

    open fun hideBackNavigation() {
        dravaRexUI.hideToolbarBackNavigationIcon()
    }

    open fun loadTitle() {
        dravaRexUI.showTitle("Team Timesheets")
    }

    // endregion

    // region Loaders

    open fun loadData() {
        // Clears the rows so the fetchData container starts from an empty list.
        clearArrays()
        hideBackNavigation()
        setVisibilityOfAddNewMemberButton()
        findPowerUps()
        loadTitle()
        loadCompanyName()
        fetchData()
    }

    // endregion

    // region Actions

    open fun onMemberTapped(person: Person) {
        // Opens the tapped member's timesheet and passes the "team_timesheets" tag as the last
        // argument.
        val timesheetsPresenter = TimesheetPresenter(powerUpArray, person, null, context, socketStatus, "team_timesheets")
        dravaRexUI.showWeeklyTimesheetsScreen(timesheetsPresenter)
    }

    // endregion

    // region Setters

    fun setSearchTerm(text: String) {
        // Filters the people already fetched without fetching again; search bar visibility is not
        // rechecked.
        this.searchTerm = text
        presentPeopleList()
    }

    fun setUI(dravaRexUI: DravaRexUI) {
        this.dravaRexUI = dravaRexUI
    }

    private fun clearArrays() {
        presenterArray.clear()
    }

    open fun deleteMember(position: Int) {
    }

    // endregion

    // region Not implemented

    open fun setVisibilityOfAddNewMemberButton() {
        // The base class always hides the button; subclasses may override this.
        dravaRexUI.hideAddMemberButton()
    }

    open fun onAddNewMemberButtonClicked() { }

    open fun onCreate() {}

    open fun onDestroy() {}

    // endregion

    // region Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel.
        parcel.writeParcelable(powerUpArray, flags)
        parcel.writeParcelable(person, flags)
        // A Context cannot be parceled; createFromParcel gives the application context instead.
        parcel.writeInt(if (socketStatus) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DravaRexPresenter?> = object : Parcelable.Creator<DravaRexPresenter?> {
            override fun createFromParcel(parcel: Parcel): DravaRexPresenter {
                // Reads the values in the order they were written and uses the Parse application
                // context in place of the original one. The !! throws if either parcelable comes
                // back null.
                return DravaRexPresenter(
                    parcel.readParcelable(DravaRexPresenter::class.java.classLoader)!!,
                    parcel.readParcelable(DravaRexPresenter::class.java.classLoader)!!,
                    Parse.getApplicationContext(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<DravaRexPresenter?> {
                return arrayOfNulls(size)
            }
        }
    }

    // endregion
}
