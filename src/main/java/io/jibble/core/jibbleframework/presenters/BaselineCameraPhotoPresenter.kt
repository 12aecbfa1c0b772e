/*
 * Saves a captured bitmap under the baseline_photo folder with a random file name, and tracks
 * which camera the attached view should run. processImage reports progress and its outcome through
 * the view, and on success hands back the relative path and the file name. setInitialCameraFacing
 * and toggleCamera keep activeCamera in step with the camera they start.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Bitmap
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.interfaces.BaselineCameraPhotoUI
import io.jibble.core.jibbleframework.service.CameraService
import io.jibble.core.jibbleframework.service.LocalFileService
import java.io.IOException
import java.util.UUID

class BaselineCameraPhotoPresenter (val context: Context,val activtiy: GenericActivity){

    private var baselineCameraPhotoUI: BaselineCameraPhotoUI? = null
    private val BASELINE_PHOTO_PATH = "baseline_photo"
    /**
     * The value 1 means the front camera is running and 0 means the back camera; toggleCamera
     * flips between them.
     */
    private var activeCamera = 1
    var imageProcessingService = ImageProcessingService()
    var localFileService = LocalFileService()
    var cameraService = CameraService(activtiy)

    fun processImage(bitmap: Bitmap, quality: Int) {
        baselineCameraPhotoUI?.showLoadIndicator()
        val uniqueFileName = uniqueFileName()
        // The path has the form "baseline_photo/<uuid>.jpeg" and is the same path passed to close.
        val relativeFilePath = BASELINE_PHOTO_PATH +"/" + uniqueFileName
        try {
            localFileService.saveToDocs(
                bitmap, BASELINE_PHOTO_PATH, uniqueFileName, quality, context
            )
            baselineCameraPhotoUI?.hideLoadIndicator()
            baselineCameraPhotoUI?.close(relativeFilePath,uniqueFileName)
        } catch (e: IOException) {
            baselineCameraPhotoUI?.hideLoadIndicator()
            baselineCameraPhotoUI?.showConnectionError(e)
        }
    }

    fun setInitialCameraFacing() {
        // Falls back to the back camera when cameraService reports no front camera.
        if (cameraService.hasFrontCamera()) {
            baselineCameraPhotoUI?.startFrontCamera()
            activeCamera = 1
        } else {
            baselineCameraPhotoUI?.startBackCamera()
            activeCamera = 0
        }
    }

    fun toggleCamera() {
        if (activeCamera == 1) {
            baselineCameraPhotoUI?.startBackCamera()
            activeCamera = 0
        } else {
            baselineCameraPhotoUI?.startFrontCamera()
            activeCamera = 1
        }
    }

    private fun uniqueFileName(): String{
        val simpleName = UUID.randomUUID().toString()
        return simpleName + ".jpeg"
    }

    fun setUI(baselineCameraPhotoUI: BaselineCameraPhotoUI?){
        this.baselineCameraPhotoUI = baselineCameraPhotoUI
    }

    fun detachUI() {
        baselineCameraPhotoUI = null
    }

}
