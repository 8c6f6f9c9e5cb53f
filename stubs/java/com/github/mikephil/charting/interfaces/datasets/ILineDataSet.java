// Stand-in for MPAndroidChart (not served by any registry), written from the app's three chart screens:
// the type of the data sets a LineData holds (LineDataSet).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
