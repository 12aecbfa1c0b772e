/*
 * Presents the team members list on top of DravaRexPresenter. It turns each person into a
 * role-showing cell, routes add and tap actions to the UI, and deletes members through
 * PersonService. It registers with the event bus in onCreate and unregisters in onDestroy. While
 * registered, role changes, member updates and kiosk-added members each trigger loadData to
 * refresh the list.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.RolePermissionChangedEvent
import io.jibble.core.jibbleframework.generic.PresenterContainer
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeamMembersPresenter(powerUpArray: PowerUpArray, person: Person, context: Context, canArchive: Boolean) : DravaRexPresenter(powerUpArray, person, context, canArchive) {

    override fun hideBackNavigation() {
    }

    override fun loadTitle() {
        dravaRexUI.showTitle("Team Members")
    }

    override fun onAddNewMemberButtonClicked() {
        dravaRexUI.openCreateNewMemberScreen()
    }

    override fun onMemberTapped(person: Person) {
        dravaRexUI.showMemberDetailScreen(person)

    }

    /**
     * position indexes presenterArray, so it must match the row chosen in the UI; an empty array
     * makes this do nothing. Owners are refused with a warning, and the list is reloaded instead
     * of deleted.
     */
    override fun deleteMember(position: Int) {
        if (!presenterArray.isEmpty()) {
            val person = (presenterArray[position] as DravaRexCellPresenter).person

            if (person.isOwner) {
                dravaRexUI.showCurrentUserOrOwnerCannotBeDeletedWarning()
                loadData()
            } else {
                // The follow-up runs whether deletion failed or not. An admin removed while the
                // current user is an admin posts the sign-out event; every other case reloads the
                // list.
                personService.deletePerson(person) { e ->
                    if (e == null) {
                        dravaRexUI.showMemberRemovedSuccessfully()
                    } else {
                        dravaRexUI.showConnectionError(e)
                    }

                    //if an admin removes other admins
                    if (person.isAdmin && userService.currentUser.isAdmin) {
                        //sign out of the current user
                        eventBusService.postNewEvent(EventBusEventType.ADMIN_REMOVED_SIGN_OUT)
                    } else {
                        loadData()
                    }
                }
            }
        }
    }

    /**
     * MAIN mode delivers on the Android main thread, so loadData can update the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoleAndPermissionsUpdated(rolePermissionChangedEvent: RolePermissionChangedEvent) {
        if (rolePermissionChangedEvent.eventBusEventType === EventBusEventType.ROLES_PERMISSIONS_UPDATED)
            loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMemberAddedViaTeamMembers(eventType: EventBusEventType) {
        if (eventType === EventBusEventType.NEW_MEMBER_ADDED_VIA_KIOSK) {
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTeamMemberUpdated(eventType: EventBusEventType) {
        if (eventType === EventBusEventType.MEMBER_UPDATED) {
            loadData()
        }
    }

    /**
     * Appends to presenterArray, adding one TeamMembersCellPresenter per person; an empty list
     * yields a single LoadingPresenter row. The archive permission is read once from
     * personService's current person and shared by all cells.
     */
    override fun getPresenterContainer(filteredList: ArrayList<Person>): PresenterContainer {
        dravaRexUI.showRecyclerView()
        dravaRexUI.hideNoResultsFound()

        if (!filteredList.isEmpty()) {
            val canArchive = personService.getCurrentPerson().hasPermission(PermissionFlag.ARCHIVE_MEMBER.value)
            for (person in filteredList) {
                presenterArray.add(TeamMembersCellPresenter(person, this, canArchive))
            }
        } else {
            // the loading row's listener has nothing to do here
            presenterArray.add(LoadingPresenter {
            })
        }

        return PresenterContainer(presenterArray)
    }

    override fun setVisibilityOfAddNewMemberButton() {
        // Uses the person given to the constructor, whereas archive rights come from
        // personService's current person.
        if (person.hasPermission(PermissionFlag.CREATE_MEMBER.value)) {
            dravaRexUI.showAddMemberButton()
        } else {
            dravaRexUI.hideAddMemberButton()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // greenrobot EventBus throws when an object registers twice, so this check keeps a
        // repeated onCreate from failing.
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBusService.unRegisterEvents(this)
    }
}
