/*
 * Shows a live camera preview and hands the captured photo to a presenter, then returns the saved
 * image's details to the calling screen as an activity result. onCreate attaches the presenter,
 * then setupCamera turns off audio and sounds, asks the presenter for the initial facing and
 * registers a listener. A shutter tap takes a snapshot, and onPictureTaken passes its bytes
 * through a scaled decode to presenter.processImage. The camera is opened in onResume, closed in
 * onStop and destroyed in onDestroy. The presenter switches lenses through startBackCamera and
 * startFrontCamera, and close ends the screen.
 */
package io.jibble.androidclient.cases.baselinecameraphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.interfaces.BaselineCameraPhotoUI
import io.jibble.core.jibbleframework.presenters.BaselineCameraPhotoPresenter

class BaselineCameraPhotoActivity : GenericActivity(), BaselineCameraPhotoUI {

    private val presenter by lazy { BaselineCameraPhotoPresenter(App.getAppContext(), this) }
    /**
     * Each view is looked up on first use and then cached, so the first access must come after
     * setContentView in onCreate.
     */
    private val cameraView by lazy { findViewById<CameraView>(R.id.cameraView) }
    private val shutterButton by lazy { findViewById<View>(R.id.shutterButton) }
    private val switchCameraButton by lazy { findViewById<View>(R.id.switchCameraButton) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    /**
     * Called through BaselineCameraPhotoUI; the caller reads the keys "is_image_saved",
     * "image_local_path" and "file_name", so those keys must stay in step with it.
     */
    override fun close(imageLocalPath: String, fileName: String) {
        val returnIntent = Intent()
        returnIntent.putExtra("is_image_saved", true)
        returnIntent.putExtra("image_local_path", imageLocalPath)
        returnIntent.putExtra("file_name", fileName)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baseline_camera_photo)

        // The UI is attached before setupCamera, so the presenter has it when
        // setInitialCameraFacing runs.
        presenter.setUI(this)

        setupCamera()
        setupClickListeners()
    }

    override fun onDestroy() {
        // The safe call lets teardown go on when the view lookup yields null.
        cameraView?.destroy()
        presenter.detachUI()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        cameraView.open()
    }

    override fun onStop() {
        cameraView?.close()
        super.onStop()
    }

    private fun handlePhotoData(photoData: ByteArray) = decodeScaledBitmap(photoData)

    private fun onCameraError() = showCameraUnavailable()

    private fun decodeScaledBitmap(byteArray: ByteArray) {
        // The image is scaled down to fit within 640 by 640 pixels before the callback gets it;
        // the callback may get null if decoding fails.
        CameraUtils.decodeBitmap(byteArray, 640, 640) { bitmap ->
            processCapturedBitmap(bitmap)
        }
    }

    private fun processCapturedBitmap(bitmap: Bitmap?) {
        // A null bitmap is dropped: processImage is not called and the screen stays open.
        bitmap ?: return
        // The facing is read when the decode finishes, so 0 means the back lens and any other
        // facing gives 1.
        presenter.processImage(bitmap, if (cameraView.facing == Facing.BACK) 0 else 1)
    }

    private fun setupClickListeners() {
        shutterButton.setOnClickListener {
            onShutterClicked()
        }

        toolbar.setNavigationOnClickListener {
            onBackClicked()
        }

        switchCameraButton.setOnClickListener {
            onSwitchCameraClicked()
        }
    }

    // The shutter calls takePictureSnapshot(); the picture arrives later through onPictureTaken.
    private fun onShutterClicked() = cameraView.takePictureSnapshot()

    private fun onBackClicked() = finish()

    private fun onSwitchCameraClicked() = presenter.toggleCamera()

    override fun startBackCamera() {
        cameraView.facing = Facing.BACK
    }

    override fun startFrontCamera() {
        cameraView.facing = Facing.FRONT
    }

    private fun showCameraUnavailable() {
        AlertDialogHelper.showAlert(
            this,
            getString(R.string.camera_unavailable_title),
            getString(R.string.dialog_ok_text)
        )
    }

    private fun setupCamera() {
        // With audio off the camera records no sound, and playSounds = false silences the shutter.
        cameraView.audio = Audio.OFF
        cameraView.playSounds = false

        presenter.setInitialCameraFacing()

        cameraView.addCameraListener(object : CameraListener() {
            // An error only shows a dialog, and the activity stays open.
            override fun onCameraError(exception: CameraException) {
                onCameraError()
            }

            override fun onPictureTaken(result: PictureResult) = handlePhotoData(result.data)
        })
    }
}
