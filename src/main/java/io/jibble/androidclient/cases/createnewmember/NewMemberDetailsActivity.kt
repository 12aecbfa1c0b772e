/*
 * A screen for entering a new team member's details, or for editing an existing one, where a
 * presenter decides what is shown and this activity applies it. onCreate starts in create mode
 * with NewMemberDetailPresenter. If the launching intent carries a "person" parcelable, that
 * presenter is replaced by an EditTeamMemberPresenter loaded with the person. Clicks, the switch
 * and photo picks are forwarded to whichever presenter is current. Camera and gallery results come
 * back through onActivityResult, matched by request code, after a Dexter permission check has
 * started the camera or gallery intent.
 */
package io.jibble.androidclient.cases.createnewmember

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.baselinecameraphoto.BaselineCameraPhotoActivity
import io.jibble.androidclient.cases.teammemberrole.TeamMemberRoleActivity
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.helpers.CoroutineDispatcherProviderImpl
import io.jibble.core.jibbleframework.interfaces.NewMemberDetailsUI
import io.jibble.core.jibbleframework.presenters.EditTeamMemberPresenter
import io.jibble.core.jibbleframework.presenters.NewMemberDetailPresenter

import java.util.UUID

/**
 * The activity mostly applies presenter decisions through NewMemberDetailsUI; visibility, enabling
 * and messages are driven from the presenter side.
 */
class NewMemberDetailsActivity : GenericActivity(), NewMemberDetailsUI {
    /**
     * Views are looked up lazily, so each findViewById runs on first use, which must come after
     * setContentView in onCreate.
     */
    private val tv_allow_login_hint by lazy { findViewById<TextView>(R.id.tv_allow_login_hint) }
    private val tv_allow_login_title by lazy { findViewById<TextView>(R.id.tv_allow_login_title) }
    private val sw_allow_login by lazy { findViewById<CompoundButton>(R.id.sw_allow_login) }
    private val constraint_layout_role_permissions by lazy { findViewById<View>(R.id.constraint_layout_role_permissions) }
    private val et_first_name by lazy { findViewById<EditText>(R.id.et_first_name) }
    private val et_last_name by lazy { findViewById<EditText>(R.id.et_last_name) }
    private val et_email_address by lazy { findViewById<EditText>(R.id.et_email_address) }
    private val et_phone by lazy { findViewById<EditText>(R.id.et_phone) }
    private val btn_create_member by lazy { findViewById<Button>(R.id.btn_create_member) }
    private val civ_baseline by lazy { findViewById<CircleImageView>(R.id.civ_baseline) }
    private val iv_role_permissions_go_to by lazy { findViewById<ImageView>(R.id.iv_role_permissions_go_to) }
    private val tv_role by lazy { findViewById<TextView>(R.id.tv_role) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    /**
     * Locks all four text fields together; the baseline photo and the role container keep their
     * current state.
     */
    override fun setPersonFieldsNotEditable() {
        disableFirstNameField()
        disableLastNameField()
        disableEmailField()
        disableMobilePhoneField()
    }

    /**
     * Hint, title and switch are toggled together so the label never appears without its control.
     */
    override fun showAllowLoginSwitch() {
        tv_allow_login_hint.show()
        tv_allow_login_title.show()
        sw_allow_login.show()
    }

    override fun hideAllowLoginSwitch() {
        tv_allow_login_hint.hide()
        tv_allow_login_title.hide()
        sw_allow_login.hide()
    }

    override fun showRoleAndPermissionsContainerLayout() {
        constraint_layout_role_permissions.show()
    }

    override fun hideRoleAndPermissionsContainerLayout() {
        constraint_layout_role_permissions.hide()
    }

    /**
     * Hiding keeps the text, and the create button still reads this field's contents when clicked.
     */
    override fun hideEmailField() {
        et_email_address.hide()
    }

    override fun hideMobilePhoneField() {
        et_phone.hide()
    }

    override fun setFirstName(firstName: String) {
        et_first_name.setText(firstName)
    }

    override fun setLastName(lastName: String) {
        et_last_name.setText(lastName)
    }

    override fun setEmail(email: String) {
        et_email_address.setText(email)
    }

    override fun setMobilePhone(mobilePhone: String) {
        et_phone.setText(mobilePhone)
    }

    override fun setSaveButtonText(s: String) {
        btn_create_member.text = s
    }

    override fun showSaveButton() {
        btn_create_member.show()
    }

    override fun hideSaveButton() {
        btn_create_member.hide()
    }

    /**
     * Picasso shows the add-photo drawable until the image loads, and fit() waits until the view
     * has been measured before resizing.
     */
    override fun showPersonBaselinePhoto(path: String?) {
        Picasso.get()
            .load(path)
            .fit()
            .centerCrop()
            .placeholder(R.drawable.ic_add_baseline_photo)
            .into(civ_baseline)
    }

    /**
     * Each toast is built with the application context, so it still shows after finish() closes
     * this activity.
     */
    override fun showFileSizeTooBigWarning() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_file_size_too_big_edit_member), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showFieldsAreSameNoChangesWarning() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_fields_are_same_no_changes), Toast.LENGTH_LONG).show()
    }

    override fun showMemberInvitedMessage() {
        Toast.makeText(App.getAppContext(), getString(R.string.member_exist_message), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun memberUpdatedSuccessfully() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_member_updated_successfully), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun memberCreatedSuccessfully() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_member_created_successfully), Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The screen stays open here so the user can correct the input and try again.
     */
    override fun memberCreationError() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_member_creation_error), Toast.LENGTH_LONG).show()
    }

    override fun showBaselinePhoto() {
        civ_baseline.show()
    }

    /**
     * Resetting the image as well means a later showBaselinePhoto starts from the add-photo
     * drawable rather than an old picture.
     */
    override fun hideBaselinePhoto() {
        civ_baseline.hide()
        resetBaselinePhoto()
    }

    override fun resetBaselinePhoto() {
        civ_baseline.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_add_baseline_photo
            )
        )
    }

    /**
     * The camera screen opens only once the CAMERA permission is granted; its result comes back
     * under cameraRequestCode.
     */
    override fun launchCameraIntent() {
        checkPermissions(arrayOf(Manifest.permission.CAMERA)) {
            val intent = Intent(this, BaselineCameraPhotoActivity::class.java)
            startActivityForResult(intent, cameraRequestCode)
        }
    }

    override fun launchGalleryIntent() {
        // No runtime permission is requested; the empty array still routes the launch through the
        // same checkPermissions listener.
        checkPermissions(emptyPermissions()) {
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(intent, galleryRequestCode)
        }
    }

    /**
     * The person travels under the key "person", the same key loadPersonFromBundle reads. It is
     * started without a result, so its return never reaches onActivityResult.
     */
    override fun launchRoleAndPermissionsIntent(person: Person) {
        val intent = Intent(this, TeamMemberRoleActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("person", person)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun disableEmailField() {
        et_email_address.isEnabled = false
    }

    override fun disableMobilePhoneField() {
        et_phone.isEnabled = false
    }

    override fun disableFirstNameField() {
        et_first_name.isEnabled = false
    }

    override fun disableLastNameField() {
        et_last_name.isEnabled = false
    }

    override fun disableBaselinePhoto() {
        civ_baseline.isEnabled = false
    }

    override fun enableEmailField() {
        et_email_address.isEnabled = true
    }

    override fun enableMobilePhoneField() {
        et_phone.isEnabled = true
    }

    /**
     * The arrow is hidden along with disabling the container so the row no longer looks tappable.
     */
    override fun disableUserRolePermissionBtn() {
        constraint_layout_role_permissions.isEnabled = false
        iv_role_permissions_go_to.hide()
    }

    override fun enableUserRolePermissionBtn() {
        constraint_layout_role_permissions.isEnabled = true
        iv_role_permissions_go_to.show()
    }

    override fun showSubtitle(text: String) {
        toolbar.subtitle = text
    }

    override fun memberFaceRecogImageCreationError() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_member_face_recog_image_creation_error), Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The field name is placed into a fixed English sentence, unlike the other messages, which
     * come from string resources.
     */
    override fun showEmptyFieldWarning(emptyField: String) {
        showMessage("Please fill the '" + emptyField + "' field.")
    }

    override fun showMemberAlreadyPartOfTheTeamMessage(email: String) {
        showMessage(getString(R.string.msg_member_already_part_of_the_team))
    }

    override fun showEmailField() {
        et_email_address.show()
    }

    override fun showMobilePhoneField() {
        et_phone.show()
    }

    override fun showPersonRole(role: String) {
        tv_role.text = role
    }

    /**
     * Like the other fatal errors here, this closes the screen after showing the toast.
     */
    override fun fileSizeTooBigError() {
        Toast.makeText(App.getAppContext(), getString(R.string.msg_file_size_too_big_error), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showThumbnailImage(image: Bitmap) {
        civ_baseline.setImageBitmap(image)
    }

    override fun faceRecogImageDeletedSuccessfully() {
        Toast.makeText(App.getAppContext(), getString(R.string.face_recog_photo_deleted), Toast.LENGTH_LONG).show()
    }

    // Private members
    private val galleryRequestCode = 1
    private var cameraRequestCode = 0
    /**
     * Assigned at the start of onCreate and possibly replaced by loadPersonFromBundle, so it must
     * not be used before onCreate runs.
     */
    private lateinit var presenter: NewMemberDetailPresenter

    // Lifecycle overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_member_details)

        // Presenter Initialization
        presenter =
            NewMemberDetailPresenter(
                App.getAppContext(), CoroutineDispatcherProviderImpl())
        // The UI is attached before any presenter call so callbacks have a view to act on.
        presenter.setUI(this)

        // Get the Person bundle
        if (intent != null && intent.extras != null) {
            // In edit mode the presenter is swapped here, before presenter.onCreate and loadData,
            // so those two calls reach the edit presenter.
            loadPersonFromBundle(intent.extras)
        }
        // Listener lambdas read the presenter property when they fire, so they always call
        // whichever presenter is current.
        setupListeners()
        presenter.onCreate()
        presenter.loadData()
    }

    override fun onDestroy() {
        // The presenter is stopped and then detached, so it no longer calls back into the
        // destroyed activity.
        super.onDestroy()
        presenter.onDestroy()
        presenter.detachUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A camera result is used only if it is RESULT_OK, has data and reports is_image_saved
        // true. The path and file name extras are passed on as read and may be null if absent.
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val isImageSaved = data.getBooleanExtra("is_image_saved", false)
                    if (isImageSaved) {
                        presenter.imageTakenWithCamera(
                            data.getStringExtra("image_local_path"),
                            data.getStringExtra("file_name")
                        )
                    }
                }
            }
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = data!!.data
                // Gallery images get a fresh name made of a random UUID followed by ".jpeg", since
                // the picked Uri carries no file name of its own here.
                val imageFileName = generateImageFileName()
                presenter.imagePickedFromGallery(imageUri, imageFileName)
            }
        }
    }

    // Private methods
    private fun setupListeners() {
        civ_baseline.setOnClickListener { showPhotoOptionsDialog() }

        // Sends the raw text of all four fields, hidden ones included; checking for empty fields
        // is left to the presenter, which answers through showEmptyFieldWarning.
        btn_create_member.setOnClickListener {
            presenter.createNewMember(
                et_first_name.text.toString(),
                et_last_name.text.toString(),
                et_email_address.text.toString(),
                et_phone.text.toString()
            )
        }

        // CompoundButton calls this listener on programmatic changes as well as user taps.
        sw_allow_login.setOnCheckedChangeListener { _, isChecked ->
            presenter.allowLoginSwitchTriggered(isChecked)
        }

        // The toolbar back button closes the screen without saving anything.
        toolbar.setNavigationOnClickListener { finish() }

        constraint_layout_role_permissions.setOnClickListener {
            presenter.userRoleAndPermissionsClicked()
        }
    }

    private fun loadPersonFromBundle(bundle: Bundle?) {
        // The edit presenter is used only when the bundle holds a non-null "person"; otherwise the
        // create presenter from onCreate stays in place.
        bundle?.getParcelable<Person>("person")?.let {
            presenter = EditTeamMemberPresenter(
                App.getAppContext(), CoroutineDispatcherProviderImpl()
            )
            presenter.setUI(this)
            presenter.loadPersonBundleData(it)
        }
    }

    // Permission methods
    private fun checkPermissions(permissions: Array<String>, action: () -> Unit) {
        // Dexter asks for every permission in the array and then reports the combined result to
        // the listener.
        Dexter.withActivity(this)
            .withPermissions(*permissions)
            .withListener(PermissionsListener(action, this))
            .check()
    }

    /**
     * Declared as a nested class rather than an inner one, so it holds the activity through its
     * constructor argument.
     */
    class PermissionsListener(private val action: () -> Unit, private val activity: NewMemberDetailsActivity) :
        MultiplePermissionsListener {
        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
            // There are three outcomes: all granted runs the action; a permanent denial offers the
            // settings screen; any other denial only shows a message, so the user can tap again
            // and be asked again.
            if (report.areAllPermissionsGranted()) {
                action()
            } else if (report.isAnyPermissionPermanentlyDenied) {
                activity.showPermissionDeniedDialog()
            } else {
                activity.showMessage(activity.getString(R.string.dialog_permission_message))
            }
        }

        override fun onPermissionRationaleShouldBeShown(
            permissions: List<PermissionRequest>,
            token: PermissionToken
        ) {
            // The request continues straight to the system prompt without showing a custom
            // rationale first.
            token.continuePermissionRequest()
        }
    }

    private fun showPermissionDeniedDialog() {
        // Cancel does nothing, and "go to settings" opens this app's details page.
        AlertDialogHelper.showAlertWithTwoButtons(
            this,
            getString(R.string.dialog_permission_title),
            getString(R.string.dialog_permission_message),
            getString(R.string.go_to_settings),
            getString(android.R.string.cancel),
            { openAppSettings() },
            {}
        )
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        // Code 101 is not handled in onActivityResult, so returning from settings changes nothing
        // until the user retries the action.
        startActivityForResult(intent, 101)
    }

    private fun emptyPermissions(): Array<String> = arrayOf()

    private fun generateImageFileName(): String = "${UUID.randomUUID()}.jpeg"

    private fun showPhotoOptionsDialog() {
        // Index 0 opens the camera, 1 opens the gallery, and any other index deletes the photo;
        // only the delete branch dismisses the dialog itself.
        AlertDialogHelper.showSimpleListDialog(
            this,
            getString(R.string.add_baseline_photo_dialog_title),
            arrayOf("Take Photo", "Choose Photo", "Delete Photo"),
            { dialog, which ->
                when (which) {
                    0 -> presenter.onCameraPhotoButtonClicked()
                    1 -> presenter.onUploadPhotoFromGalleryButtonClicked()
                    else -> {
                        presenter.onDeletePhotoClicked()
                        dialog.dismiss()
                    }
                }
            }
        ).show()
    }

    private fun View.hide() {
        // GONE also removes the view from layout, so the views around it move up into its space.
        visibility = View.GONE
    }

    private fun View.show() {
        visibility = View.VISIBLE
    }

}
