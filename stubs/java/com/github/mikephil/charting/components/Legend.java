// Stand-in for MPAndroidChart's Legend (the library is not served by any registry here):
// keeps only what ComponentBase keeps (the app just switches it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
