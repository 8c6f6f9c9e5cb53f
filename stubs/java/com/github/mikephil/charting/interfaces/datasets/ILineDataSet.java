// Stand-in for MPAndroidChart (not served by any registry):
// the type of the data sets a LineData holds (LineDataSet).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
