// Stand-in for MPAndroidChart's Entry (the library is not served by any registry here):
// keeps one value's x and y, an optional data object and an optional icon.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private float x;
    private float y;
    private Object data;
    private Drawable icon;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Package-private here; public in MPAndroidChart.
     */
    void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
