package io.jibble.core.jibbleframework.helpers;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ImageProcessingService {

    /**
     * Cuts the face area out of the bitmap. A null or empty area returns the bitmap unchanged; an
     * area reaching past the edges is cut to the part inside the image, and one wholly outside it
     * gives null.
     */
    public Bitmap cropBitmap(Bitmap bitmap, Rect area) {
        if (area == null || area.isEmpty()) {
            return bitmap;
        }
        // Works on a copy, because Rect.intersect trims the rect in place and would otherwise
        // change the caller's area.
        Rect crop = new Rect(area);
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /**
     * Scales the bitmap to the given width, keeping its aspect ratio.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int width) {
        // e.g. a 1200 x 900 bitmap at width 600 gives height 450.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
