// Stand-in for MPAndroidChart's Description (the library is not served by any registry here):
// keeps only what ComponentBase keeps (the app just switches it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
