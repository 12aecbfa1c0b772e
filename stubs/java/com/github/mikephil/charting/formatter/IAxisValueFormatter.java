// Stand-in for MPAndroidChart's IAxisValueFormatter (the library is not served by any registry
// here): turns an axis value into its label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
