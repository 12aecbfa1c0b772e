/*
 * Fragment that shows a camera preview, passes user actions and lifecycle events to a
 * ZendeRiaPresenter, and renders what the presenter asks for through the ZendeRiaUI methods. The
 * presenter is created lazily and receives the Parcelable arguments from newInstance in onCreate.
 * It is re-attached to this fragment on every onResume. Button clicks go to the presenter, which
 * calls back into methods such as takePicture, enableFlash or showConfirmTimeEntry. A captured
 * photo travels from the CameraListener through processCapturedImage and processBitmap to
 * presenter.processImage, together with the on-screen rectangles of the preview and the guide
 * image.
 */
package app.zenderia

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction

import app.confirmtimeentry.ConfirmTimeEntryFragment
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.Rectangle
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.interfaces.ZendeRiaUI
import io.jibble.core.jibbleframework.presenters.ZendeRiaPresenter

import java.util.ArrayList

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener

import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash

class ZendeRiaFragment : GenericFragment(), ZendeRiaUI {
    /**
     * Built on first access with new default Person, Company and PowerUpArray objects plus the app
     * context and current socket state. onCreate is normally the first access, and readArguments
     * then receives the values passed to newInstance.
     */
    val presenter: ZendeRiaPresenter by lazy {
        val person = Person()
        val company = Company()
        val powerUps = PowerUpArray()
        val context = App.getAppContext()
        val socketConnected = App.isSocketConnected()

        ZendeRiaPresenter(person, company, powerUps, context, socketConnected)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_camera_snap, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContext(activity?.applicationContext)

        // Without arguments neither readArguments nor presenter.onCreate runs, but the UI is still
        // attached later in onResume.
        if (arguments != null) {
            // These keys must match the ones written in newInstance. A missing key yields null,
            // and a missing boolean yields false.
            val timeEntry = arguments?.getParcelable<TimeEntry>("arg_frag_time_entry")
            val person = arguments?.getParcelable<Person>("arg_frag_person")
            val company = arguments?.getParcelable<Company>("arg_frag_company")
            val socketStatus = arguments?.getBoolean("arg_frag_socket_status")

            presenter.readArguments(timeEntry, person, company, socketStatus)

            // Assign ui and onCreate of presenter
            presenter.setUI(this, this)
            presenter.onCreate()
        }
    }

    /**
     * Runs after onCreateView, so the findViewById calls in these setup methods reach the inflated
     * layout. The listeners and camera settings are bound to this view instance only.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupCamera()
        setupStartButton()
        setupTimeEntryButton()
        setupToggleCameraButton()
        setupToggleFlashButton()
    }

    override fun onResume() {
        super.onResume()
        // setUI is repeated here because onDestroyView detaches the UI, and a fragment returning
        // from the back stack gets a new view without a new onCreate. It comes before resume and
        // startCamera so the presenter has a UI to call into.
        presenter.apply {
            setUI(this@ZendeRiaFragment, this@ZendeRiaFragment)
            resume()
            startCamera()
            setInitialCameraFacing()
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera is closed on every pause and reopened through presenter.startCamera in
        // onResume.
        presenter.pause()
        view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.apply {
            close()
            destroy()
        }

        presenter.onDestroy()
    }

    /**
     * The picture arrives asynchronously in the CameraListener registered in setupCamera, not as a
     * return value. Exceptions are only printed.
     */
    override fun takePicture() {
        try {
            view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.takePicture()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun startBackCamera() {
        try {
            view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.apply {
                facing = Facing.BACK
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switching to the front camera also turns the flash off. The finally block shows the
     * flash-off icon even if setting the facing or the flash threw.
     */
    override fun startFrontCamera() {
        try {
            view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.apply {
                facing = Facing.FRONT
            }
            turnOffFlash()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            view?.findViewById<ImageView>(R.id.iv_flash)?.setImageResource(R.drawable.ic_toggle_flash_off)
        }
    }

    /**
     * The icon is reset in finally so the button shows flash off even when turning the flash off
     * failed.
     */
    override fun disableFlash() {
        try {
            turnOffFlash()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            view?.findViewById<ImageView>(R.id.iv_flash)?.setImageResource(R.drawable.ic_toggle_flash_off)
        }
    }

    /**
     * Unlike disableFlash there is no try here, because turnOnFlash catches its own exceptions. On
     * a device without a flash the icon still switches to on while the camera setting stays
     * unchanged.
     */
    override fun enableFlash() {
        turnOnFlash()
        view?.findViewById<ImageView>(R.id.iv_flash)?.setImageResource(R.drawable.ic_toggle_flash_on)
    }

    override fun showCompanyName(name: String) {
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = name
    }

    /**
     * The background is recolored in place only for the three drawable types checked here. Any
     * other background keeps its color while the text still turns white.
     */
    override fun showLastActionActivity(text: String?, color: Int) {
        val textView = view?.findViewById<TextView>(R.id.tv_activity)
        textView?.visibility = View.VISIBLE
        val background = textView?.background
        if (background is ShapeDrawable) {
            background.paint.color = color
        } else if (background is GradientDrawable) {
            background.setColor(color)
        } else if (background is ColorDrawable) {
            background.setColor(color)
        }
        textView?.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.color_white))
        textView?.text = text
    }

    override fun showDateTime(dateTime: Spannable) {
        // The !! requires the view to exist. Without one this throws NullPointerException, whereas
        // the other show methods do nothing.
        view?.findViewById<TextView>(R.id.tv_time)!!.text = dateTime
    }

    override fun showLastInInfo() {
        view?.findViewById<TextView>(R.id.tv_activity_type)?.text = "Last in"
    }

    override fun showLastOutInfo() {
        view?.findViewById<TextView>(R.id.tv_activity_type)?.text = "Last out"
    }

    override fun showLastActionTimeAgo(time: String) {
        view?.findViewById<TextView>(R.id.tv_prev_activity_time)?.text = time
    }

    override fun showPrevJibble() {
        view?.findViewById<ConstraintLayout>(R.id.cl_last_activity)?.visibility = View.VISIBLE
    }

    override fun hidePrevJibble() {
        view?.findViewById<ConstraintLayout>(R.id.cl_last_activity)?.visibility = View.GONE
    }

    override fun hideLastActionActivity() {
        view?.findViewById<TextView>(R.id.tv_activity)?.visibility = View.GONE
    }

    /**
     * The three alert methods differ only in their message. One callback opens this app's settings
     * page, and the other reports to the presenter that camera permission is not enabled.
     */
    override fun showJibbleRestrictedCameraAlert() {
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.dialog_restricted_camera_alert),
            getString(R.string.dialog_close_text),
            getString(R.string.dialog_app_permission_text),
            { openAppSettings() },
            { notifyCameraPermissionsDisabled() }
        )
    }

    override fun showCameraDisabledWarning() {
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.dialog_camera_disabled_warning),
            getString(R.string.dialog_close_text),
            getString(R.string.dialog_app_permission_text),
            { openAppSettings() },
            { notifyCameraPermissionsDisabled() }
        )
    }

    override fun showSelfieSettingEnabledWarning() {
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.dialog_selfie_settings_enabled_warning),
            getString(R.string.dialog_close_text),
            getString(R.string.dialog_app_permission_text),
            { openAppSettings() },
            { notifyCameraPermissionsDisabled() }
        )
    }

    override fun showCameraUnavailable() {
        activity?.run {
            AlertDialogHelper.showAlert(this, getString(R.string.camera_unavailable_title), getString(R.string.dialog_ok_text))
        }
    }

    /**
     * requestCode is not checked and only the first grant result is read, so any result is treated
     * as the camera permission. An empty array makes no call to the presenter.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            // The user was interrupted during the permission request process
        } else {
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    presenter.startCamera()
                }
                PackageManager.PERMISSION_DENIED -> {
                    // user has denied rights to the camera
                    presenter.cameraPermissionDenied()
                }
            }
        }
    }

    override fun showCamera() {
        // Opening the CameraView here starts the preview, and onPause closes it again.
        view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.open()
    }

    /**
     * The alternate button passes action 2 and the start button passes action 1. What each number
     * means is decided inside the presenter.
     */
    private fun startAltTimeEntry() {
        presenter.initTimeEntryWithAction(2)
    }

    private fun startTimeEntry() {
        presenter.initTimeEntryWithAction(1)
    }

    override fun showConfirmTimeEntry(timeEntry: TimeEntry, person: Person, company: Company, powerups: ArrayList<PowerUp>, socketStatus: Boolean) {
        // The new fragment replaces this one in frame_layout and is added to the back stack, so
        // Back returns here. The replace destroys this fragment's view, so onDestroyView detaches
        // the presenter until onResume attaches it again.
        val timeEntryConfirmFragment = ConfirmTimeEntryFragment.newInstance(
            timeEntry, person, company,
            socketStatus
        )

        fragmentManager?.run {
            val fragmentTransaction: FragmentTransaction? = beginTransaction()
            fragmentTransaction?.run {
                replace(R.id.frame_layout, timeEntryConfirmFragment)
                addToBackStack(timeEntryConfirmFragment.toString())
                commit()
            }
        }
    }

    /**
     * Acts only when a context exists and the device reports a camera flash. Otherwise the
     * CameraView flash setting is left unchanged.
     */
    private fun turnOffFlash() {
        context?.packageManager?.apply {
            if (hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                try {
                    view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.apply {
                        flash = Flash.OFF
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun turnOnFlash() {
        context?.packageManager?.apply {
            if (hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                try {
                    view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.apply {
                        flash = Flash.ON
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun showOfflineButton() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.run {
            showOfflineButton(this)
        }
    }

    /**
     * Bounds are in the parent's coordinates. For example, a 1080 by 1440 view placed 120 pixels
     * down gives left 0, top 120, right 1080, bottom 1560.
     */
    private fun getViewRect(view: View): Rect {
        return Rect(view.left, view.top, view.right, view.bottom)
    }

    /**
     * A failure in these settings is printed and does not stop the listener registration below.
     * setInitialCameraFacing is also called again in every onResume.
     */
    private fun setupCamera() {
        presenter.setInitialCameraFacing()

        try {
            view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.audio = Audio.OFF
            view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.setPlaySounds(false)
            turnOffFlash()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.apply {
            addCameraListener(object : CameraListener() {
                // Every picture flows from here into processCapturedImage as the raw byte data of
                // the result.
                override fun onPictureTaken(result: com.otaliastudios.cameraview.PictureResult) {
                    processCapturedImage(result.data)
                }

                // Every camera error, whatever its cause, shows the same unavailable alert.
                override fun onCameraError(exception: CameraException) {
                    showCameraUnavailable()
                }
            })
        }
    }

    /**
     * Both rectangles are read now, before the asynchronous decode, and the !! calls throw if the
     * view or either child is missing. decodeBitmap limits the image to 640 by 640 and passes the
     * result, which may be null, to processBitmap.
     */
    private fun processCapturedImage(data: ByteArray) {
        val previewRect = view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)!!.run {
            getViewRect(this)
        }.run {
            Rectangle.fromAndroidRect(this)
        }
        val guideImageViewRect = view?.findViewById<ImageView>(R.id.guideImageView)!!.run {
            getViewRect(this)
        }.run {
            Rectangle.fromAndroidRect(this)
        }

        com.otaliastudios.cameraview.CameraUtils.decodeBitmap(data, 640, 640) {
            processBitmap(previewRect, guideImageViewRect, it)
        }
    }

    private fun processBitmap(previewRect: Rectangle, guideImageViewRect: Rectangle, bitmap: Bitmap?) {
        // A failed decode gives null, and the photo is then dropped without any call to the
        // presenter.
        bitmap ?: return

        // 0 for the back camera, 1 for any other facing
        val trackerFacing = view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.run {
            if (facing == Facing.BACK) 0 else 1
        }

        // If the view is gone by the time decoding finishes, the facing cannot be read and 1 is
        // used, the same value as the front camera.
        presenter.processImage(bitmap, previewRect, guideImageViewRect, trackerFacing ?: 1)
    }

    private fun setupStartButton() {
        view?.findViewById<ImageView>(R.id.iv_start)?.run {
            setOnClickListener { onStartButtonClick(it) }
        }
    }

    private fun setupTimeEntryButton() {
        view?.findViewById<ImageView>(R.id.iv_alt_time_entry)?.run {
            setOnClickListener { onTimeEntryButtonClick(it) }
        }

        // loadData runs once per view creation, after both buttons are bound, including when the
        // fragment returns from the back stack.
        presenter.loadData()
    }

    override fun setupToggleFlashButton() {
        view?.findViewById<ImageView>(R.id.iv_flash)?.run {
            setOnClickListener { onFlashToggleClick(it) }
        }
    }

    private fun setupToggleCameraButton() {
        view?.findViewById<ImageView>(R.id.iv_toggle_camera)?.run {
            setOnClickListener { onToggleCameraClick(it) }
        }
    }

    private fun onStartButtonClick(view: View) {
        startTimeEntry()
    }

    private fun onTimeEntryButtonClick(view: View) {
        startAltTimeEntry()
    }

    private fun onFlashToggleClick(view: View) {
        // this.view is needed because the click parameter shadows the fragment's view. With the
        // front camera the presenter gets frontCameraFlashToggled instead of toggleFlash.
        if (this.view?.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.cameraView)?.facing == Facing.FRONT) {
            presenter.frontCameraFlashToggled()
        } else {
            presenter.toggleFlash()
        }
    }

    private fun onToggleCameraClick(view: View) {
        presenter.toggleCamera()
    }

    private fun notifyCameraPermissionsDisabled() {
        presenter.cameraPermissionsNotEnabled()
    }

    companion object {
        /**
         * The keys written here must match those read in onCreate. The objects travel as
         * Parcelables in the Bundle, so they are available again when the fragment is recreated.
         */
        fun newInstance(timeEntry: TimeEntry, person: Person, company: Company, socketStatus: Boolean): ZendeRiaFragment {
            return ZendeRiaFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("arg_frag_time_entry", timeEntry)
                    putParcelable("arg_frag_person", person)
                    putParcelable("arg_frag_company", company)
                    putBoolean("arg_frag_socket_status", socketStatus)
                }
            }
        }
    }

    /**
     * Builds a URI of the form package:<name> that opens this app's details page in system
     * settings, where the camera permission can be changed. With no activity, the package part is
     * null.
     */
    private fun openAppSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", activity?.packageName, null)
        }
        startActivity(intent)
    }
}
