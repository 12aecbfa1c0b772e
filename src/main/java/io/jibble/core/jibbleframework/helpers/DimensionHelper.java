package io.jibble.core.jibbleframework.helpers;

import android.content.Context;

public class DimensionHelper {

    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dpToPixels(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // e.g. 16 dp at density 2.625 gives exactly 42 px; fractions round to the nearest pixel.
        return Math.round(dp * density);
    }
}
