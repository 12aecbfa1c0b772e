/*
 * Holds an axis-aligned box as float edges and converts it to and from android.graphics.Rect. It
 * also converts it to a [left, top, width, height] integer list. Both constructors take the edges
 * in left, top, right, bottom order. Width and height are edge differences truncated by the int
 * cast, so an inverted box gives negative sizes.
 */
package io.jibble.core.jibbleframework.domain;

import android.graphics.Rect;

import java.util.ArrayList;

public class Rectangle {
    public float bottom;
    public float left;
    public float right;
    public float top;

    public Rectangle(float f, float f2, float f3, float f4) {
        this.left = f;
        this.top = f2;
        this.right = f3;
        this.bottom = f4;
    }

    public static Rectangle fromAndroidRect(Rect rect) {
        return new Rectangle((float) rect.left, (float) rect.top, (float) rect.right, (float) rect.bottom);
    }

    public int height() {
        return (int) (this.bottom - this.top);
    }

    public Rect toAndroidRect() {
        // Each edge is truncated on its own, so 1.9 becomes 1.
        return new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
    }

    /**
     * The order is x, y, width, height, not four edges. Example: edges 10, 20, 50, 80 give [10,
     * 20, 40, 60].
     */
    public ArrayList<Integer> toArrayList() {
        ArrayList<Integer> arrayList = new ArrayList();
        arrayList.add(Integer.valueOf((int) this.left));
        arrayList.add(Integer.valueOf((int) this.top));
        arrayList.add(Integer.valueOf(width()));
        arrayList.add(Integer.valueOf(height()));
        return arrayList;
    }

    public int width() {
        return (int) (this.right - this.left);
    }

    public Rectangle(int x1, int y1, int x2, int y2) {
        this.left = (float) x1;
        this.right = (float) x2;
        this.top = (float) y1;
        this.bottom = (float) y2;
    }
    public void translate(float dx, float dy) {
        this.left += dx;
        this.right += dx;
        this.top += dy;
        this.bottom += dy;
    }
}
