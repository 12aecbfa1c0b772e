/*
 * Thin wrappers that read a string or a drawable resource through a supplied Context.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextStorageService {

    public String getString(int resId, Context context) {
        return context.getString(resId);
    }

    public Drawable getDrawable(int resId, Context context) {
        return context.getResources().getDrawable(resId);
    }
}
