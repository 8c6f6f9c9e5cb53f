// Stand-in for MPAndroidChart (not served by any registry):
// a y axis; LineChart draws the left one (no zero line).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean draw) { }
}
