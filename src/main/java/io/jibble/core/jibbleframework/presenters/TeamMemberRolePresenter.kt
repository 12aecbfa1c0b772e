/*
 * Edits one team member's role and permission switches. loadPersonBundleData stores the person and
 * maps its role to a radio option. loadData pushes the name, the role option and the current
 * permission checks to the attached UI. The radio and switch callbacks update role and the three
 * switch fields, and saveUserRole turns them into a bitmask sent through PersonService. A
 * successful save posts a RolePermissionChangedEvent so that listeners such as the team members
 * list reload. loadPersonBundleData must run before loadData or saveUserRole, since both read the
 * lateinit person.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.RolePermissionChangedEvent
import io.jibble.core.jibbleframework.interfaces.TeamMemberRoleUI
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.PersonService

class TeamMemberRolePresenter(val context: Context) {

    var teamMemberRoleUI: TeamMemberRoleUI? = null
    var personService = PersonService()
    var eventBusService = EventBusService()

    var teamMemberId = ""
    var role = ""

    /**
     * Set only by loadPersonBundleData; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var person: Person
    private var userRoleOption = UserRoleRadioOption.MEMBER
    private var manageUsersPermission = false
    private var editTimesheetsPermission = false
    private var editSubscriptionPlanPermission = false
    /**
     * Reset to NONE at the start of every calculateFlagValues call, so a save never starts from
     * flags left over from an earlier one.
     */
    private var sumOfFlags = PermissionFlag.NONE.value

    /**
     * Builds the permission bitmask from the three switches and the current role. Admin or owner with
     * only manage users gives CREATE, UPDATE, DELETE, ARCHIVE and UPDATE_MEMBER_ROLE; a manager gets
     * UPDATE_MEMBER alone; any other role gets no member flags.
     */
    private fun calculateFlagValues(): Int {
        // Worked case: role team_manager with only manage users on, and a person whose isAdmin is
        // false, yields NONE plus UPDATE_MEMBER. With role team_member, the manage users switch
        // adds nothing, but the timesheets switch still adds its three flags.
        sumOfFlags = PermissionFlag.NONE.value

        if (manageUsersPermission) {
            if (role == "team_admin" || role == "team_owner") {
                sumOfFlags += PermissionFlag.CREATE_MEMBER.value
                sumOfFlags += PermissionFlag.UPDATE_MEMBER.value
                sumOfFlags += PermissionFlag.DELETE_MEMBER.value
                sumOfFlags += PermissionFlag.ARCHIVE_MEMBER.value
                sumOfFlags += PermissionFlag.UPDATE_MEMBER_ROLE.value
            } else if (role == "team_manager") {
                sumOfFlags += PermissionFlag.UPDATE_MEMBER.value
            }
        }

        if (editTimesheetsPermission) {
            sumOfFlags += PermissionFlag.CREATE_TIME_ENTRY.value
            sumOfFlags += PermissionFlag.UPDATE_TIME_ENTRY.value
            sumOfFlags += PermissionFlag.DELETE_TIME_ENTRY.value
        }

        if (editSubscriptionPlanPermission) {
            sumOfFlags += PermissionFlag.UPDATE_TEAM.value
            sumOfFlags += PermissionFlag.UPDATE_BILLING.value
        } else {
            // With the subscription switch off, a person who is already an admin keeps UPDATE_TEAM
            // but not UPDATE_BILLING. isAdmin comes from the stored person, not from the role
            // picked on screen.
            if (person.isAdmin) {
                sumOfFlags += PermissionFlag.UPDATE_TEAM.value
            }
        }

        return this.sumOfFlags
    }

    private fun loadPersonName() {
        person.getFullName()?.let { teamMemberRoleUI?.showPersonName(it) }
    }

    private fun loadPersonPermissions() {
        // Only issues check calls, plus unchecks for team_member. For admin, owner and manager, a
        // permission whose flags are missing gets no call, so it stays as the UI already shows it.
        // Any other role string matches no branch.
        when {
            role == "team_member" -> {
                teamMemberRoleUI?.unCheckPermissionForManageUsers()
                teamMemberRoleUI?.unCheckPermissionForEditTimesheets()
                teamMemberRoleUI?.unCheckPermissionForEditSubscription()
            }
            role == "team_admin" || role == "team_owner" -> {

                // Manage users shows as on only when all five member flags are present; if any one
                // is missing, no check call is made.
                val manageUsersForAdminPerm =
                    person.hasPermission(PermissionFlag.CREATE_MEMBER.value) &&
                            person.hasPermission(PermissionFlag.UPDATE_MEMBER.value) &&
                            person.hasPermission(PermissionFlag.DELETE_MEMBER.value) &&
                            person.hasPermission(PermissionFlag.ARCHIVE_MEMBER.value) &&
                            person.hasPermission(PermissionFlag.UPDATE_MEMBER_ROLE.value)

                if (manageUsersForAdminPerm) {
                    teamMemberRoleUI?.checkPermissionForManageUsers()
                }

                val editTimesheetsForAdminPerm =
                    person.hasPermission(PermissionFlag.CREATE_TIME_ENTRY.value) &&
                            person.hasPermission(PermissionFlag.UPDATE_TIME_ENTRY.value) &&
                            person.hasPermission(PermissionFlag.DELETE_TIME_ENTRY.value)

                if (editTimesheetsForAdminPerm) {
                    teamMemberRoleUI?.checkPermissionForEditTimesheets()
                }

                val updateSubscriptionPerm =
                    person.hasPermission(PermissionFlag.UPDATE_TEAM.value) &&
                            person.hasPermission(PermissionFlag.UPDATE_BILLING.value)

                if (updateSubscriptionPerm) {
                    teamMemberRoleUI?.checkPermissionForEditSubscription()
                }
            }
            // Managers get no subscription call. A single UPDATE_MEMBER flag is enough for manage
            // users, which matches what calculateFlagValues grants a manager.
            role == "team_manager" -> {
                if (person.hasPermission(PermissionFlag.UPDATE_MEMBER.value)) {
                    teamMemberRoleUI?.checkPermissionForManageUsers()
                }

                val editTimesheetsForManagerPerm =
                    person.hasPermission(PermissionFlag.CREATE_TIME_ENTRY.value) &&
                            person.hasPermission(PermissionFlag.UPDATE_TIME_ENTRY.value) &&
                            person.hasPermission(PermissionFlag.DELETE_TIME_ENTRY.value)

                if (editTimesheetsForManagerPerm) {
                    teamMemberRoleUI?.checkPermissionForEditTimesheets()
                }
            }
        }
    }

    /**
     * Needs loadPersonBundleData first; it shows the name, then the role option, then the
     * permission checks.
     */
    fun loadData() {
        loadPersonName()
        loadUserRoleOption()
        loadPersonPermissions()
    }

    fun loadPersonBundleData(person: Person) {
        this.person = person
        teamMemberId = person.objectId
        role = person.role

        // An unrecognised role leaves userRoleOption unchanged, which is MEMBER unless it was set
        // before.
        when (role) {
            "team_member" -> userRoleOption = UserRoleRadioOption.MEMBER
            "team_manager" -> userRoleOption = UserRoleRadioOption.MANAGER
            "team_admin" -> userRoleOption = UserRoleRadioOption.ADMINSTRATOR
            "team_owner" -> userRoleOption = UserRoleRadioOption.ADMINSTRATOR
        }
    }

    fun saveUserRole() {
        teamMemberRoleUI?.showLoadIndicator("Updating...")
        // The bitmask is computed at call time from the current switches and role.
        personService.updateTeamMemberRole(teamMemberId, role, calculateFlagValues(), context) { returnedPerson, connectionError ->
            if (returnedPerson != null && connectionError == null) {
                teamMemberRoleUI?.hideLoadIndicator()
                teamMemberRoleUI?.personRoleAndPermissionUpdated()
                eventBusService.postNewEvent(
                    RolePermissionChangedEvent(
                        EventBusEventType.ROLES_PERMISSIONS_UPDATED,
                        returnedPerson.roleName
                    )
                )
            } else {
                teamMemberRoleUI?.showConnectionError(connectionError)
            }
        }
    }

    /**
     * role takes the option's roleName, which calculateFlagValues and saveUserRole use later. The
     * switch fields keep their current values.
     */
    fun userRoleRadioItemClicked(option: UserRoleRadioOption) {
        userRoleOption = option
        role = userRoleOption.roleName

        when (userRoleOption) {
            UserRoleRadioOption.ADMINSTRATOR -> teamMemberRoleUI?.showPermissionsForAdminRole()
            UserRoleRadioOption.MANAGER -> teamMemberRoleUI?.showPermissionsForManagerRole()
            UserRoleRadioOption.MEMBER -> {
                sumOfFlags = PermissionFlag.NONE.value
                teamMemberRoleUI?.showPermissionsForMemberRole()
            }
            else -> {
            }
        }
    }

    private fun loadUserRoleOption() {
        teamMemberRoleUI?.showUserRoleOption(userRoleOption)
    }

    /**
     * After this, UI calls from a pending save are skipped.
     */
    fun detachUI() {
        teamMemberRoleUI = null
    }

    /**
     * This handler and the two after it only store switch state; nothing is sent until
     * saveUserRole.
     */
    fun editSubscriptionPlanSwitchChecked(isChecked: Boolean) {
        editSubscriptionPlanPermission = isChecked
    }

    fun editTimesheetsSwitchChecked(isChecked: Boolean) {
        editTimesheetsPermission = isChecked
    }

    fun manageUsersSwitchChecked(isChecked: Boolean) {
        manageUsersPermission = isChecked
    }

    fun setUI(teamMemberRoleUI: TeamMemberRoleUI?) {
        this.teamMemberRoleUI = teamMemberRoleUI
    }
}
