// Stand-in for MPAndroidChart (not served by any registry), written from the app's three chart screens:
// a y axis; LineChart draws the left one (no zero line).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean draw) { }
}
