package io.jibble.core.jibbleframework.helpers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds snackbars without showing them; callers call show() themselves.
 */
public class SnackBarHelper {

    public static Snackbar createLongSnackBar(View view, int messageResId) {
        // Snackbar.make searches upward from the view for a parent to attach to and throws
        // IllegalArgumentException if it finds none.
        return Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG);
    }

    public static Snackbar createLongSnackBar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    }

    public static Snackbar createShortSnackBar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
    }

    /**
     * Both colors are color values (for example Color.RED), not color resource ids.
     */
    public static Snackbar createCustomizedLongSnackBar(View view, String message, int backgroundColor, int textColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // Overrides the theme's colors for this snackbar only.
        snackbar.setBackgroundTint(backgroundColor);
        snackbar.setTextColor(textColor);
        return snackbar;
    }
}
