/*
 * Picasso Target with its three callbacks re-declared: a loaded bitmap with its source, a failure
 * with its exception and error drawable, and a placeholder before loading.
 */
package io.jibble.core.jibbleframework.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public interface BitmapLoadedListener extends Target {

    @Override
    void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from);

    @Override
    void onBitmapFailed(Exception e, Drawable errorDrawable);

    @Override
    void onPrepareLoad(Drawable placeHolderDrawable);
}
