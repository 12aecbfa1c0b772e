/*
 * Camera view contract: switch to the front or back camera, and close with a photo path and a
 * thumbnail path.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface BaselineCameraPhotoUI extends GenericUI {

    void close(String photoPath, String thumbPath);

    void startFrontCamera();

    void startBackCamera();

}
