// Stand-in for MPAndroidChart (not served by any registry):
// the data sets a LineChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() { return dataSets.size(); }

    /**
     * An index outside the list throws here, where the library returns null.
     */
    public ILineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }

    /** The chart reads the sets when it draws, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }
}
