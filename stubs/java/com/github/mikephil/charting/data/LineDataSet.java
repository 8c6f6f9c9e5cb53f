// Stand-in for MPAndroidChart (not served by any registry):
// one line's points and the style LineChart draws it with. Setters for values, icons, highlights and the legend
// form are accepted with no effect, since this renderer draws none of those.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { CUBIC_BEZIER }

    public List<Entry> values;
    public Mode mode;
    public int color = Color.rgb(140, 234, 255), circleColor = color, fillColor = color;
    public float lineWidth = 1f, circleRadius = 4f;
    public boolean drawCircles = true, drawFilled;
    public DashPathEffect dash;
    public Drawable fillDrawable;

    /**
     * The label is ignored in this stub, unlike MPAndroidChart, which keeps it as the data set's
     * label.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setValues(List<Entry> values) { this.values = values; }

    public void setMode(Mode mode) { this.mode = mode; }

    public void setColor(int color) { this.color = color; }

    public void setCircleColor(int color) { circleColor = color; }

    public void setLineWidth(float width) { lineWidth = width; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public void setDrawCircles(boolean draw) { drawCircles = draw; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) { dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase); }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public void setFillColor(int color) { fillColor = color; }

    public void setDrawIcons(boolean draw) { }

    public void setDrawValues(boolean draw) { }

    public void setValueTextSize(float size) { }

    public void setHighLightColor(int color) { }

    public void setHighlightEnabled(boolean enabled) { }

    public void setHighlightLineWidth(float width) { }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) { }

    /**
     * Circle holes are never drawn here, as both hole setters are empty, unlike MPAndroidChart,
     * which draws them by default.
     */
    public void setCircleColorHole(int color) { }

    public void setDrawCircleHole(boolean draw) { }

    public void setFormLineWidth(float width) { }

    public void setFormLineDashEffect(DashPathEffect effect) { }

    public void setFormSize(float size) { }
}
