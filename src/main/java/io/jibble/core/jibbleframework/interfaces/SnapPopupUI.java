/*
 * Popup that shows an image from a Bitmap or a URL, plus date-time text.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;

public interface SnapPopupUI {
    void showImage(Bitmap image);
    void showImageWithURL(String url);
    void showDateTime(String dateTime);
}
