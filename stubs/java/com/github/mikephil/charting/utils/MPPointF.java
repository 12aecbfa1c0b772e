// Stand-in for MPAndroidChart's MPPointF (the library is not served by any registry here):
// keeps a float x/y pair, e.g. the icon offset of a data set.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
