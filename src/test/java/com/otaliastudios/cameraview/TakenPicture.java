package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;

/**
 * Test helper: with no camera under Robolectric, hands a JPEG to the CameraView's own listeners as
 * the picture the camera took (PictureResult has only a package-private constructor).
 */
public final class TakenPicture {

    private TakenPicture() {
    }

    public static void deliver(CameraView cameraView, byte[] jpeg) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.facing = Facing.FRONT;
        stub.format = PictureFormat.JPEG;
        PictureResult result = new PictureResult(stub);
        // mListeners is reached from this package. The listeners run at once on the calling
        // thread, before deliver returns.
        for (CameraListener listener : cameraView.mListeners) {
            listener.onPictureTaken(result);
        }
    }
}
