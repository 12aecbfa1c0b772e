/*
 * Drives a screen for adding a new team member. It validates the form and creates the member
 * through the onboarding service. When a photo was picked or taken, it then uploads that photo and
 * saves it as the member's face recognition reference image. Calls come in from the UI through
 * setUI, loadData, the switch and photo handlers and createNewMember, and results go back through
 * the nullable NewMemberDetailsUI, so UI calls are skipped after detachUI. Network calls run on
 * the background dispatcher inside coroutines started on the main dispatcher. Mutable fields carry
 * state between steps, above all the invite switch, the chosen image name and paths, and the
 * teamMemberId that creation returns and the image save needs.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.net.Uri
import com.parse.FindCallback
import com.parse.ParseException
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.helpers.CoroutineDispatcherProvider
import io.jibble.core.jibbleframework.interfaces.NewMemberDetailsUI
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.LocalFileService
import io.jibble.core.jibbleframework.service.OnboardNewMemberService
import io.jibble.core.jibbleframework.service.PowerUpService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

open class NewMemberDetailPresenter(val context: Context, private val dispatcherProvider: CoroutineDispatcherProvider) {
    /**
     * Set by setUI and cleared by detachUI; every use goes through a safe call, so a detached
     * screen receives nothing.
     */
    var newMemberDetailUI: NewMemberDetailsUI? = null
    var onboardNewMemberService = OnboardNewMemberService()
    var eventBusService = EventBusService()
    var powerupService = PowerUpService()
    /**
     * Filled by the loadPowerUps callback; allowLoginSwitchTriggered and that callback both ask it
     * whether facial recognition is enabled for the first current company.
     */
    var powerUpArray : PowerUpArray = PowerUpArray()
    var companyService = CompanyService()
    var localFileService = LocalFileService()

    /**
     * When false, createNewMember blanks the email and mobile phone and validate no longer
     * requires an email.
     */
    var isSendInvitationChecked = true //send invite switch is automatically ON on load
    /**
     * A non-empty name marks that a photo was chosen, so createNewMember goes on to the upload;
     * the name is also sent to getUploadPost.
     */
    var imageFileName = ""
    /**
     * Used for the upload only when imageLocalPath is empty.
     */
    var galleryImageUriPath = ""
    var companyName = ""
    /**
     * Camera image path; it wins over the gallery path and is deleted after a successful upload or
     * a photo deletion.
     */
    var imageLocalPath = ""
    /**
     * Set from the creation response; an empty value stops the reference image save with an image
     * creation error.
     */
    var teamMemberId = ""

    open fun onCreate() {}

    /**
     * Coroutines launched here run on the main dispatcher, so UI calls made after each withContext
     * are back on main.
     */
    private val generalScope = CoroutineScope(dispatcherProvider.main)

    /**
     * Shows the company name as subtitle and keeps it in companyName, but only when exactly one
     * current company exists; a null array or several companies leave both unchanged.
     */
    private fun loadCompanyName() {
        val companiesResult = this.companyService.getCurrentCompanyArray()
        companiesResult?.let {
            // Takes the first company only when the array holds exactly one entry.
            if (it.size == 1) {
                var name = it[0].name
                if (name.length > 1) {
                    // Capitalises only the first letter, e.g. "acme" becomes "Acme"; a one-letter
                    // name is left as it is.
                    name = name.substring(0, 1).uppercase() + name.substring(1)
                }
                companyName = name
                this.newMemberDetailUI?.showSubtitle(name)
            }
        }
    }

    open fun fileSizeTooBigError() {
        newMemberDetailUI?.hideLoadIndicator()
        newMemberDetailUI?.fileSizeTooBigError()
    }

    /**
     * Login on means the member is invited by email or phone, so the baseline photo is hidden and
     * any camera image is forgotten; login off hides those fields instead.
     */
    fun allowLoginSwitchTriggered(checked: Boolean) {
        if (checked) {
            this.newMemberDetailUI?.showEmailField()
            this.newMemberDetailUI?.showMobilePhoneField()
            this.newMemberDetailUI?.hideBaselinePhoto()
            this.imageFileName = ""
            this.imageLocalPath = ""
        } else {
            this.newMemberDetailUI?.hideEmailField()
            this.newMemberDetailUI?.hideMobilePhoneField()
            // Indexes the first company, so at least one current company must exist; the photo
            // shows only when facial recognition is enabled.
            if (this.powerUpArray.isFacialRecognitionPowerUpEnabled(companyService.getCurrentCompanyArray()[0])) {
                this.newMemberDetailUI?.showBaselinePhoto()
            }
        }
        // Stored after the UI updates; validate and createNewMember read it later.
        isSendInvitationChecked = checked
    }

    /**
     * Final success step for both paths, with or without a photo.
     */
    open fun complete() {
        newMemberDetailUI?.memberCreatedSuccessfully()
        this.eventBusService.postNewEvent(EventBusEventType.NEW_MEMBER_ADDED_VIA_KIOSK)
    }

    open fun createNewMember(firstName: String, lastName: String, email: String, mobilePhone: String) {
        var modifiedEmail = email
        var modifiedMobilePhone = mobilePhone
        if (!isSendInvitationChecked) {
            modifiedEmail = ""
            modifiedMobilePhone = ""
        }
        // Shown before validation, so a failed validation must hide it again before returning.
        this.newMemberDetailUI?.showLoadIndicator("Creating new member...")
        val validated = this.validate(firstName, lastName, modifiedEmail, modifiedMobilePhone)
        if (!validated) {
            this.newMemberDetailUI?.hideLoadIndicator()
            return
        }

        this.generalScope.launch {
            // Stays false when a ParseException is caught, so the check below hides the indicator
            // and stops.
            var result = false
            try {
                val companyArray = this@NewMemberDetailPresenter.companyService.getCurrentCompanyArray()
                val resp = withContext(dispatcherProvider.background) {
                    // Creates the member under the first current company's objectId.
                    this@NewMemberDetailPresenter.onboardNewMemberService.createNewMember(companyArray[0].objectId, firstName, lastName, modifiedEmail, modifiedMobilePhone)
                }
                result = parseImportMembersResult(resp)
            } catch (ex: ParseException) {
                newMemberDetailUI?.hideLoadIndicator()
                newMemberDetailUI?.showConnectionError(ex)
            }

            if (!result) { //the member wasn't created at all
                this@NewMemberDetailPresenter.newMemberDetailUI?.hideLoadIndicator()
                return@launch
            }
            // No photo chosen: creation alone completes the flow.
            if (result && imageFileName.isEmpty()) {
                this@NewMemberDetailPresenter.newMemberDetailUI?.hideLoadIndicator()
                this@NewMemberDetailPresenter.complete()
                return@launch
            }

            // Passing this coroutine's scope makes the upload a child coroutine launched from it.
            this@NewMemberDetailPresenter.uploadFacialRecognitionPhoto(this)
        }
    }

    /**
     * True only when the response has "success" set to true; a missing key counts as false.
     */
    private fun parseFaceRecognitionResponse(resp: HashMap<*, *>): Boolean {
        var success = false
        val respJson = JSONObject(resp)

        if (respJson.optBoolean("success", false)) {
            success = true
        }

        return success
    }

    /**
     * Deletes the local camera file, then saves an empty image URL for teamMemberId. On success it
     * resets the baseline photo and clears the person's provider data, and a ParseException shows
     * a connection error.
     */
    suspend fun deleteFacialRecognitionImage(person: Person) {
        newMemberDetailUI?.showLoadIndicator()
        try {
            this.localFileService.deleteFileAtPath(imageLocalPath, context)
            val resp = withContext(dispatcherProvider.background) {
                this@NewMemberDetailPresenter.onboardNewMemberService.saveFaceRecognitionReferenceImage("", this@NewMemberDetailPresenter.teamMemberId)
            }
            val success = parseFaceRecognitionResponse(resp)
            if (success) {
                newMemberDetailUI?.hideLoadIndicator()
                newMemberDetailUI?.faceRecogImageDeletedSuccessfully()
                newMemberDetailUI?.resetBaselinePhoto()
                person.clearProviderData()
            } else {
                newMemberDetailUI?.hideLoadIndicator()
            }
        } catch (ex: ParseException) {
            newMemberDetailUI?.hideLoadIndicator()
            newMemberDetailUI?.showConnectionError(ex)
        }
    }

    fun detachUI() {
        this.newMemberDetailUI = null
    }

    /**
     * A null uri is ignored. Otherwise the resolved path and name are kept for the upload, and a
     * thumbnail failure is shown as a message without clearing them.
     */
    fun imagePickedFromGallery(uri: Uri?, name: String) {
        if (uri == null) {
            return
        }
        val galleryImagePath = this.localFileService.getRealPathFromURI(context, uri)
        this.galleryImageUriPath = galleryImagePath

        this.imageFileName = name
        try {
            val thumbnailImage = this.localFileService.getThumbnailImage(uri, context)
            newMemberDetailUI?.showThumbnailImage(thumbnailImage)
        } catch (ex: IOException) {
            newMemberDetailUI?.showMessage(ex.message)
        }
    }

    /**
     * Null arguments keep the earlier values, so a partial result can leave an older name or path
     * in place.
     */
    fun imageTakenWithCamera(imageLocalPath: String?, imageFileName: String?) {
        if (imageFileName != null) {
            this.imageFileName = imageFileName
        }
        if (imageLocalPath != null) {
            this.imageLocalPath = imageLocalPath
            try {
                val bitmap = this.localFileService.loadFromDocs(imageLocalPath, context)
                newMemberDetailUI?.showThumbnailImage(bitmap)
            } catch (ex: IllegalStateException) {
                newMemberDetailUI?.showMessage(ex.message)
            }
        }
    }

    /**
     * Shared failure exit for the photo steps: it hides the indicator and reports the image error.
     */
    private fun imageCreationError() {
        newMemberDetailUI?.hideLoadIndicator()
        newMemberDetailUI?.memberFaceRecogImageCreationError()
    }

    /**
     * The indicator shown here is hidden by the loadPowerUps callback, whether the lookup succeeds
     * or fails.
     */
    open fun loadData() {
        newMemberDetailUI?.showLoadIndicator()
        loadSaveButton()
        loadPowerUps()
        loadCompanyName()
        setRolesAndPermissionsVisibility()
    }

    open fun loadPersonBundleData(person: Person) {}

    open fun loadPowerUps() {
        // The whole current company array is passed; the callback then reads only its first entry.
        this.powerupService.findPowerUps(this.companyService.getCurrentCompanyArray(), FindCallback<PowerUp> { powerUps, e ->
            if (powerUps != null) {
                this.powerUpArray.powerUps = powerUps

                // The baseline photo is offered only when facial recognition is enabled and the
                // invite switch is off, the same rule the switch handler uses.
                if (this.powerUpArray.isFacialRecognitionPowerUpEnabled(companyService.getCurrentCompanyArray()[0]) && !isSendInvitationChecked) {
                    this.newMemberDetailUI?.showBaselinePhoto()
                } else {
                    this.newMemberDetailUI?.hideBaselinePhoto()
                }

                newMemberDetailUI?.hideLoadIndicator()
            } else {
                // On a lookup error the indicator shown by loadData is hidden and the error is
                // shown.
                this.powerUpArray.powerUps = null
                newMemberDetailUI?.hideLoadIndicator()
                e?.let { newMemberDetailUI?.showConnectionError(it) }
            }
        }, false, true, context)
    }

    open fun loadSaveButton() {
        this.newMemberDetailUI?.showSaveButton()
        this.newMemberDetailUI?.setSaveButtonText("Create New Member")
    }

    fun onCameraPhotoButtonClicked() {
        newMemberDetailUI?.launchCameraIntent()
    }

    /**
     * Only the camera path and name are cleared, and no server call is made here.
     */
    open fun onDeletePhotoClicked() {
        this.imageFileName = ""
        this.imageLocalPath = ""
        this.newMemberDetailUI?.resetBaselinePhoto()
    }

    fun onUploadPhotoFromGalleryButtonClicked() {
        newMemberDetailUI?.launchGalleryIntent()
    }

    /**
     * An empty map stands for failure: after a ParseException the error is shown here, and the
     * caller also reports an image creation error.
     */
    private suspend fun runGetUploadPostRoutine(): Map<String, String> {
        try {
            val resp = withContext(dispatcherProvider.background) {
                this@NewMemberDetailPresenter.onboardNewMemberService.getUploadPost(this@NewMemberDetailPresenter.imageFileName)
            }
            return this.onboardNewMemberService.parseGetUploadPostResult(resp)
        } catch (ex: ParseException) {
            newMemberDetailUI?.hideLoadIndicator()
            newMemberDetailUI?.showConnectionError(ex)
            return LinkedHashMap()
        }
    }

    /**
     * Returns null for a null file or an IOException, and the caller then stops; only the
     * IOException case shows an error.
     */
    private suspend fun runUploadMultipartImageRoutine(imageFile: File?, params: Map<String, String>): Response<Unit>? {
        if (imageFile == null) return null
        try {
            return withContext(dispatcherProvider.background) {
                this@NewMemberDetailPresenter.onboardNewMemberService.uploadMultipartImage(imageFile, params)
            }
        } catch (ex: IOException) {
            this.newMemberDetailUI?.hideLoadIndicator()
            this.newMemberDetailUI?.showConnectionError(ex)
        }
        return null
    }

    fun uploadFacialRecognitionPhoto(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            try {
                val getUploadPostParams = this@NewMemberDetailPresenter.runGetUploadPostRoutine()
                if (getUploadPostParams.isEmpty()) {
                    println("==> Empty params")
                    this@NewMemberDetailPresenter.imageCreationError()
                    return@launch
                }

                // Prefer the camera image, fall back to the gallery image
                val file = if (this@NewMemberDetailPresenter.imageLocalPath.isNotEmpty()) {
                    // The camera image path is resolved through localFileService, while the
                    // gallery path is opened directly as a File.
                    this@NewMemberDetailPresenter.localFileService.fileFromPath(this@NewMemberDetailPresenter.imageLocalPath, this@NewMemberDetailPresenter.context)
                } else if (this@NewMemberDetailPresenter.galleryImageUriPath.isNotEmpty()) {
                    File(this@NewMemberDetailPresenter.galleryImageUriPath)
                } else {
                    null
                }
                if (file == null) {
                    println("==> File not exist")
                    this@NewMemberDetailPresenter.imageCreationError()
                    return@launch
                } else {
                    // A size of zero or less counts as empty, and a size of 2 or more is rejected
                    // as too big, e.g. 2 goes to fileSizeTooBigError and 1 goes on to the upload.
                    val fileSize = this@NewMemberDetailPresenter.localFileService.calculateFileSize(file)
                    if (fileSize <= 0) {
                        println("==> File is empty")
                        this@NewMemberDetailPresenter.imageCreationError()
                        return@launch
                    } else if (fileSize >= 2) {
                        this@NewMemberDetailPresenter.fileSizeTooBigError()
                        return@launch
                    }
                    println("==> $fileSize, $getUploadPostParams")
                    // A null response ends the coroutine with no further UI call here.
                    val resp = this@NewMemberDetailPresenter.runUploadMultipartImageRoutine(file, getUploadPostParams) ?: return@launch
                    this@NewMemberDetailPresenter.runSaveFaceRecognitionReferenceImageRoutine(resp)
                }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                println("==> $ex")
                this@NewMemberDetailPresenter.imageCreationError()
            }
        }
    }

    /**
     * The uploaded image's URL is read from the response's Location header; a null response or a
     * missing header gives "".
     */
    private fun parseImageUrl(resp: Response<Unit>?) : String {
        var imageUrl = ""
        if (resp != null) {
            imageUrl = resp.headers().get("Location") ?: ""
        }
        return imageUrl
    }

    /**
     * Runs after the multipart upload. A failed HTTP status or a missing URL or teamMemberId ends
     * in an image creation error; otherwise the URL is saved as the member's reference image.
     */
    private suspend fun runSaveFaceRecognitionReferenceImageRoutine(resp: Response<Unit>) {
        try {
            println("==> $resp")
            if (!resp.isSuccessful) {
                println("==> Not successful upload")
                this.imageCreationError()
                return
            }

            // The camera file is removed once the upload succeeds, even if a later step fails.
            this.localFileService.deleteFileAtPath(imageLocalPath, context)

            val s3ImageUrl = this.parseImageUrl(resp)
            if (s3ImageUrl.isEmpty() || this.teamMemberId.isEmpty()) {
                println("==> s3imageurm empty")
                this.imageCreationError()
                return
            }

            val saveRecogImageResp = withContext(dispatcherProvider.background) {
                this@NewMemberDetailPresenter.onboardNewMemberService.saveFaceRecognitionReferenceImage(s3ImageUrl, this@NewMemberDetailPresenter.teamMemberId)
            }
            // Hidden before the result is checked, so both outcomes leave the indicator hidden.
            newMemberDetailUI?.hideLoadIndicator()
            val success = this@NewMemberDetailPresenter.parseFaceRecognitionResponse(saveRecogImageResp)
            if (success) {
                this@NewMemberDetailPresenter.complete()
            } else {
                newMemberDetailUI?.memberFaceRecogImageCreationError()
            }
        } catch (ex: ParseException) {
            newMemberDetailUI?.hideLoadIndicator()
            newMemberDetailUI?.showConnectionError(ex)
        }
    }

    /**
     * Reads only the first element of the response list. "created" gives true and sets
     * teamMemberId. "exists" also sets teamMemberId, but shows a message and returns false.
     * "invited" and "error" show a message and give false.
     */
    private fun parseImportMembersResult(resp: List<*>): Boolean {
        var result = false

        val memberCreationStatus = resp[0] as Map<*, *>
        val respJson = JSONObject(memberCreationStatus)
        if (respJson.has("error")) {
            newMemberDetailUI?.showMessage(respJson.getString("error"))
        } else if (respJson.has("result") && (respJson.getString("result") == "created" || respJson.getString("result") == "exists")) {
            result = true
            this.teamMemberId = respJson.optString("teamMemberId", "")

            // Returning false here makes createNewMember stop before any photo upload for an
            // existing member.
            if (respJson.getString("result") == "exists") {
                //the user is already part of the team
                val email = respJson.optString("email", "")
                this.newMemberDetailUI?.showMemberAlreadyPartOfTheTeamMessage(email)
                return false
            }

        } else if (respJson.has("result") && respJson.getString("result") == "invited") {
            // The system has sent an invitation to the user to join the organization
            // Cannot add the image for this user now
            newMemberDetailUI?.showMemberInvitedMessage()
        }

        return result
    }

    open fun setRolesAndPermissionsVisibility() {
        this.newMemberDetailUI?.hideRoleAndPermissionsContainerLayout()
    }

    fun setUI(newMemberDetailUI: NewMemberDetailsUI?) {
        this.newMemberDetailUI = newMemberDetailUI
    }

    open fun userRoleAndPermissionsClicked() {}

    /**
     * Checks run in order and warn only about the first missing field, e.g. with both names empty
     * only "First Name" is warned; email is required only while the invite switch is on, and the
     * phone is never checked.
     */
    open fun validate(firstName: String, lastName: String, email: String, mobilePhone: String): Boolean {
        var validated = false
        if (firstName.isEmpty()) {
            newMemberDetailUI?.showEmptyFieldWarning("First Name")
        } else if (lastName.isEmpty()) {
            newMemberDetailUI?.showEmptyFieldWarning("Last Name")
        } else if (isSendInvitationChecked && email.isEmpty()) {
            newMemberDetailUI?.showEmptyFieldWarning("Email")
        } else {
            validated = true
        }
        return validated
    }

    open fun onDestroy() {}
}
