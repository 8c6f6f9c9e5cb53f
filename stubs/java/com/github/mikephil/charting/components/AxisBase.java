// Stand-in for MPAndroidChart (not served by any registry):
// the style of an axis: its grid lines, labels and axis line, as LineChart draws them.
// Limit lines are not drawn, so their setters have no effect.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

public class AxisBase extends ComponentBase {
    public boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;
    public float textSize = 10f, gridLineWidth = 1f, axisMinimum = Float.NaN;
    public int textColor = Color.BLACK, gridColor = Color.GRAY, labelCount = 6;
    public DashPathEffect gridDash;
    public IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }

    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }

    public void setDrawLabels(boolean draw) { drawLabels = draw; }

    public void setTextSize(float size) { textSize = size; }

    public void setTextColor(int color) { textColor = color; }

    public void setLabelCount(int count) { labelCount = count; }

    public void setGridColor(int color) { gridColor = color; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase); }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    public void removeAllLimitLines() { }

    public void setDrawLimitLinesBehindData(boolean behind) { }

    public String label(float value) {
        // Without a formatter every label has two decimals, while the library picks the number of
        // decimals from the axis range.
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.format(Locale.US, "%.2f", value);
    }
}
