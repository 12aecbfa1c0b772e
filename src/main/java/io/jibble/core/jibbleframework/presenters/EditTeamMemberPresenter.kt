/*
 * Drives the edit-member screen for an existing person, reusing the new-member presenter's form
 * and turning its submit into an update. loadPersonBundleData stores the person and fills the
 * form. loadData then hides the login-related fields, and the power-up lookup callback sets
 * editability, the save button and the role button once power-ups are known. On submit,
 * updateMember takes one of three paths: a baseline photo upload only, a name-only user update for
 * a locked record that belongs to the signed-in user, or a full person update followed by an
 * optional photo upload. An event-bus subscription, active between onCreate and onDestroy,
 * refreshes the shown role after it changes.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import com.parse.FindCallback
import com.parse.SaveCallback
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.RolePermissionChangedEvent
import io.jibble.core.jibbleframework.helpers.CoroutineDispatcherProvider
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.UserService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditTeamMemberPresenter(
    context: Context,
    dispatcherProvider: CoroutineDispatcherProvider
) : NewMemberDetailPresenter(context, dispatcherProvider) {
    var personService = PersonService()
    var userService = UserService()

    /**
     * Set by loadPersonBundleData. Any other method that reads it throws
     * UninitializedPropertyAccessException if that call has not happened yet.
     */
    private lateinit var person: Person
    /**
     * Cleared when the person's email contains the domain checked in loadPersonBundleData.
     * checkMemberLoginAvailable then hides the email and phone fields.
     */
    private var isMemberAllowedToLogin = true
    /**
     * Main-dispatcher scope used to launch the photo upload and delete coroutines, so they start
     * on the main thread.
     */
    internal val generalScope = CoroutineScope(dispatcherProvider.main)
    /**
     * Only the first branch of checkIsMemberEditable sets this to false. After that, updateMember
     * skips all field updates and at most uploads a photo.
     */
    private var isPersonEditable = true

    override fun loadPersonBundleData(person: Person) {
        this.person = person

        teamMemberId = person.objectId

        newMemberDetailUI?.setFirstName(person.firstName)
        newMemberDetailUI?.setLastName(person.lastName)

        person.email?.let { email ->
            newMemberDetailUI?.setEmail(email)

            // An address containing this domain marks the member as unable to log in. The
            // send-invitation flag is cleared along with it, because loadPowerUps shows the
            // baseline photo only while that flag is false.
            if (email.contains("@email.jibble.io")) {
                isMemberAllowedToLogin = false
                isSendInvitationChecked = false
            }
        }

        person.mobilePhone?.let { number ->
            newMemberDetailUI?.setMobilePhone(number)
        }

        val baselinePhotoUrl = onboardNewMemberService.parseBaselinePhotoUrl(person.providerData)

        // An empty URL means there is no stored baseline photo, so the photo view is left as it
        // is.
        if (baselinePhotoUrl.isNotEmpty()) {
            newMemberDetailUI?.showPersonBaselinePhoto(baselinePhotoUrl)
        }
    }

    /**
     * Called from the power-up callback because the first branch reads the facial-recognition
     * power-up. It returns early when permission is missing, since the permission check has
     * already locked every field.
     */
    private fun checkIsMemberEditable() {
        if (!isCurrentUserPersonHasPermissionsToEditMember()) {
            return
        }

        // There are three cases. A locked record of another user becomes read-only, and Save stays
        // only when facial recognition is on, so a new photo can still be sent. A locked record of
        // the current user keeps Save but locks email and phone, which matches the name-only
        // updateUser path. An editable record just shows Save.
        if (!person.isPersonDataEditable &&
            person.user.objectId != userService.currentUser.objectId
        ) {
            isPersonEditable = false

            newMemberDetailUI?.setPersonFieldsNotEditable()

            if (!powerUpArray.isFacialRecognitionPowerUpEnabled(companyService.currentCompanyArray[0])) {
                newMemberDetailUI?.hideSaveButton()
            } else {
                newMemberDetailUI?.showSaveButton()
            }
        } else if (!person.isPersonDataEditable &&
            person.user.objectId == userService.currentUser.objectId
        ) {
            newMemberDetailUI?.showSaveButton()
            newMemberDetailUI?.disableEmailField()
            newMemberDetailUI?.disableMobilePhoneField()
        } else if (person.isPersonDataEditable) {
            newMemberDetailUI?.showSaveButton()
        }
    }

    /**
     * Reads the flag set by loadPersonBundleData, so the fields reflect the person only if that
     * call ran before loadData.
     */
    private fun checkMemberLoginAvailable() {
        if (isMemberAllowedToLogin) {
            newMemberDetailUI?.showEmailField()
            newMemberDetailUI?.showMobilePhoneField()
        } else {
            newMemberDetailUI?.hideEmailField()
            newMemberDetailUI?.hideMobilePhoneField()
        }
    }

    /**
     * Has a side effect: when the current person lacks UPDATE_MEMBER, it disables every field, the
     * photo and Save before returning false.
     */
    private fun isCurrentUserPersonHasPermissionsToEditMember(): Boolean {
        return if (personService.getCurrentPerson()
                .hasPermission(PermissionFlag.UPDATE_MEMBER.value)
        ) {
            true
        } else {
            newMemberDetailUI?.disableFirstNameField()
            newMemberDetailUI?.disableLastNameField()
            newMemberDetailUI?.disableEmailField()
            newMemberDetailUI?.disableMobilePhoneField()
            newMemberDetailUI?.disableBaselinePhoto()
            newMemberDetailUI?.hideSaveButton()
            false
        }
    }

    override fun setRolesAndPermissionsVisibility() {
        newMemberDetailUI?.showRoleAndPermissionsContainerLayout()
    }

    private fun loadUserRole() {
        val person = person

        newMemberDetailUI?.showPersonRole(person.roleName)

        // All three conditions must hold. A person with the team_owner role always gets a disabled
        // button, whatever the viewer's permissions.
        if (personService.currentPerson.hasPermission(PermissionFlag.UPDATE_MEMBER_ROLE.value) && person.role != "team_owner" && powerUpArray.isPowerUpCollaborationEnabled) {
            newMemberDetailUI?.enableUserRolePermissionBtn()
        } else {
            newMemberDetailUI?.disableUserRolePermissionBtn()
        }
    }

    override fun loadSaveButton() {
        newMemberDetailUI?.setSaveButtonText("Update Member")
    }

    /**
     * The inherited submit entry point is redirected to an update, so the shared form never
     * creates a member here.
     */
    override fun createNewMember(
        firstName: String,
        lastName: String,
        email: String,
        mobilePhone: String
    ) {
        updateMember(firstName, lastName, email, mobilePhone)
    }

    private fun updateMember(
        firstName: String,
        lastName: String,
        email: String,
        mobilePhone: String
    ) {
        newMemberDetailUI?.showLoadIndicator("Updating member...")

        // Stops only when validation fails and no new photo was picked. With a new photo the flow
        // continues even if the fields fail validation, and the branches below decide what is
        // saved.
        if (!validate(
                firstName,
                lastName,
                email,
                mobilePhone
            ) && !areThereAnyChangeInPhotoFields()
        ) {
            newMemberDetailUI?.hideLoadIndicator()
            return
        }

        // For example, a read-only record with a picked camera path goes to upload only. A
        // read-only record with no photo ends in the next branch with nothing saved.
        if (areThereAnyChangeInPhotoFields() && !isPersonEditable) {
            generalScope.launch { uploadFacialRecognitionPhoto(generalScope) }
        } else if (!isPersonEditable) {
            newMemberDetailUI?.hideLoadIndicator()
            return
        } else {
            // This matches the locked-self case in checkIsMemberEditable, where email and phone
            // are disabled, so only the names go to the user record.
            if (!person.isPersonDataEditable &&
                person.user.objectId == userService.currentUser.objectId
            ) {
                updateUser(firstName, lastName)
            } else {
                updatePerson(firstName, lastName, email, mobilePhone)
            }
        }
    }

    override fun complete() {
        newMemberDetailUI?.memberUpdatedSuccessfully()
        eventBusService.postNewEvent(EventBusEventType.MEMBER_UPDATED)
    }

    override fun fileSizeTooBigError() {
        newMemberDetailUI?.hideLoadIndicator()
        newMemberDetailUI?.showFileSizeTooBigWarning()
    }

    override fun loadData() {
        // Cleared before super.loadData() because loadPowerUps shows the baseline photo only while
        // this flag is false.
        isSendInvitationChecked = false

        super.loadData()
        hideAllowLoginSwitch()
        checkMemberLoginAvailable()
    }

    private fun hideAllowLoginSwitch() {
        newMemberDetailUI?.hideAllowLoginSwitch()
    }

    override fun loadPowerUps() {
        powerupService.findPowerUps(
            companyService.currentCompanyArray,
            FindCallback<PowerUp> { powerUps, e ->
                if (powerUps != null) {
                    powerUpArray.powerUps = powerUps

                    // The first company decides whether the photo is shown. The editability and
                    // role checks run only after powerUpArray is set, since both of them read it.
                    if (powerUpArray.isFacialRecognitionPowerUpEnabled(companyService.currentCompanyArray[0]) && !isSendInvitationChecked) {
                        newMemberDetailUI?.showBaselinePhoto()
                    } else {
                        newMemberDetailUI?.hideBaselinePhoto()
                    }

                    checkIsMemberEditable()
                    loadUserRole()

                    newMemberDetailUI?.hideLoadIndicator()
                } else {
                    // On a failed lookup the power-ups are cleared, and the editability and role
                    // checks still run before the load indicator is hidden and the error is shown.
                    powerUpArray.powerUps = null

                    checkIsMemberEditable()
                    loadUserRole()

                    newMemberDetailUI?.hideLoadIndicator()
                    e?.let { newMemberDetailUI?.showConnectionError(it) }
                }
            },
            false,
            true,
            context
        )
    }

    /**
     * True when either a camera file path or a gallery URI is set. onDeletePhotoClicked clears
     * only the camera path and file name.
     */
    private fun areThereAnyChangeInPhotoFields(): Boolean {
        return imageLocalPath.isNotEmpty() ||
                galleryImageUriPath.isNotEmpty()
    }

    private fun updatePerson(
        firstName: String,
        lastName: String,
        email: String,
        mobilePhone: String
    ) {
        // On success, a photo upload follows only when facial recognition is enabled, an image was
        // picked and the file name is non-empty. Otherwise success is reported and MEMBER_UPDATED
        // is posted directly.
        personService.updatePerson(
            person, firstName, lastName, email, mobilePhone,
            SaveCallback { e ->
                if (e != null) {
                    newMemberDetailUI?.hideLoadIndicator()
                    newMemberDetailUI?.memberCreationError()
                } else if (powerUpArray.isFacialRecognitionPowerUpEnabled(companyService.currentCompanyArray[0]) &&
                    (imageLocalPath.isNotEmpty() || galleryImageUriPath.isNotEmpty()) &&
                    imageFileName.isNotEmpty()
                ) {
                    generalScope.launch { uploadFacialRecognitionPhoto(generalScope) }
                } else {
                    newMemberDetailUI?.hideLoadIndicator()
                    newMemberDetailUI?.memberUpdatedSuccessfully()
                    eventBusService.postNewEvent(EventBusEventType.MEMBER_UPDATED)
                }
            }
        )
    }

    private fun updateUser(firstName: String, lastName: String) {
        // Updates the signed-in user's record rather than the person's, using only the names. The
        // callback mirrors updatePerson, but also prints the error code and message on failure.
        userService.updateUser(
            userService.currentUser.objectId,
            firstName,
            lastName,
            SaveCallback {
                if (it != null) {
                    val s = "Error: " + it.code + " -- " + it.message
                    println(s)
                    newMemberDetailUI?.hideLoadIndicator()
                    newMemberDetailUI?.memberCreationError()
                } else if (powerUpArray.isFacialRecognitionPowerUpEnabled(companyService.currentCompanyArray[0]) &&
                    (imageLocalPath.isNotEmpty() || galleryImageUriPath.isNotEmpty()) && imageFileName.isNotEmpty()
                ) {
                    generalScope.launch { uploadFacialRecognitionPhoto(generalScope) }
                } else {
                    newMemberDetailUI?.hideLoadIndicator()
                    newMemberDetailUI?.memberUpdatedSuccessfully()
                    eventBusService.postNewEvent(EventBusEventType.MEMBER_UPDATED)
                }
            }
        )
    }

    override fun onCreate() {
        // Registration is checked first so that a repeated onCreate does not subscribe this
        // presenter twice.
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this)
        }
    }

    override fun onDeletePhotoClicked() {
        // The local selection is cleared first. A stored baseline photo is then deleted remotely;
        // otherwise only the photo view is reset.
        imageFileName = ""
        imageLocalPath = ""

        if (onboardNewMemberService.parseBaselinePhotoUrl(person.providerData).isNotEmpty()) {
            generalScope.launch { deleteFacialRecognitionImage(person) }
        } else {
            newMemberDetailUI?.resetBaselinePhoto()
        }
    }

    override fun userRoleAndPermissionsClicked() {
        newMemberDetailUI?.launchRoleAndPermissionsIntent(person)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoleAndPermissionsUpdated(rolePermissionChangedEvent: RolePermissionChangedEvent) {
        // Other event types are ignored. Only the displayed role label changes and person.role is
        // not updated, so the role-button decision made in loadUserRole stays as loaded.
        if (rolePermissionChangedEvent.eventBusEventType == EventBusEventType.ROLES_PERMISSIONS_UPDATED) {
            reloadUpdatedUserRole(rolePermissionChangedEvent.roleName)
        }
    }

    private fun reloadUpdatedUserRole(role: String) {
        newMemberDetailUI?.showPersonRole(role)
    }

    override fun onDestroy() {
        // Pairs with onCreate. After this, role updates no longer reach the screen.
        eventBusService.unRegisterEvents(this)
    }
}
