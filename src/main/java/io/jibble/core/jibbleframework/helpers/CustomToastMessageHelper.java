/*
 * Shows a caller-built view as a short toast.
 */
package io.jibble.core.jibbleframework.helpers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CustomToastMessageHelper {

    public static void showCustomToastMessage(View view, Context context) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Pinned to the bottom edge with a 30-pixel vertical offset and no horizontal offset.
        toast.setGravity(Gravity.BOTTOM, 0, 30);
        toast.show();
    }
}
