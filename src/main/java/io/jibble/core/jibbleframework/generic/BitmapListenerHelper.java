/*
 * Final holder of one static method taking a BitmapLoadedListener and a placeholder Drawable.
 */
package io.jibble.core.jibbleframework.generic;

import android.graphics.drawable.Drawable;

public final class BitmapListenerHelper {

    // Intentionally does nothing.
    public static void notifyPrepareLoad(BitmapLoadedListener listener, Drawable placeHolderDrawable) {
    }
}
