// Stand-in for MPAndroidChart's ViewPortHandler (the library is not served by any registry here):
// keeps nothing; it only exists as the last parameter type of IValueFormatter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
