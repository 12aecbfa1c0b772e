// Stand-in for MPAndroidChart's BarEntry (the library is not served by any registry here):
// keeps a bar's x and y plus either an icon or a data object.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {

    public BarEntry(float x, float y, Drawable icon) {
        super(x, y);
        setIcon(icon);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y);
        setData(data);
    }
}
