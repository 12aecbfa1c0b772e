// Stand-in for MPAndroidChart's PieEntry (the library is not served by any registry here):
// keeps a slice's value (its y; x is 0), its label and a data object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private String label;

    public PieEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
