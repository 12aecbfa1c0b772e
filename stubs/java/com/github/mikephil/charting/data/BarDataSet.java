// Stand-in for MPAndroidChart's BarDataSet (the library is not served by any registry here):
// a DataSet of BarEntry; keeps what DataSet keeps.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
