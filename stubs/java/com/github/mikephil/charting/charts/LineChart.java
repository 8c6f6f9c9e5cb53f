// Stand-in for MPAndroidChart's LineChart (not served by any registry):
// a plain renderer on Canvas that draws the data sets' lines (straight or cubic, dashed, filled, with circles), the
// left axis and x axis grid and labels, or the no-data text when there is nothing to draw. It draws a still chart:
// touch, drag, zoom and the grid background are accepted with no effect.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float phase = 1f;
    private float minX, maxX, minY, maxY, left, top, right, bottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean draw) { }

    public void setTouchEnabled(boolean enabled) { }

    public void setDragEnabled(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    public void setData(LineData data) { this.data = data; invalidate(); }

    public LineData getData() { return data; }

    public void clear() { data = null; invalidate(); }

    public void notifyDataSetChanged() { invalidate(); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    /**
     * The right axis returned here is never drawn, while the library draws a right axis unless it
     * is disabled.
     */
    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    /** Reveals the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> { phase = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    private float px(float x) { return left + (x - minX) / (maxX - minX) * (right - left); }

    private float py(float y) { return bottom - (y - minY) / (maxY - minY) * (bottom - top); }

    @Override
    protected void onDraw(Canvas canvas) {
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            for (Entry e : ((LineDataSet) data.getDataSetByIndex(i)).values) {
                minX = Math.min(minX, e.x); maxX = Math.max(maxX, e.x);
                minY = Math.min(minY, e.y); maxY = Math.max(maxY, e.y);
            }
        }
        paint.setPathEffect(null);
        if (minX > maxX) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // An x minimum only lowers the range, so one above the smallest x has no effect, and the
        // left axis minimum is never read; the library applies either exactly.
        if (!Float.isNaN(xAxis.axisMinimum)) minX = Math.min(minX, xAxis.axisMinimum);
        if (maxX == minX) maxX = minX + 1;
        float pad = maxY == minY ? 1 : (maxY - minY) * 0.1f;
        minY -= pad;
        maxY += pad;
        boolean yLabels = axisLeft.isEnabled() && axisLeft.drawLabels;
        left = (yLabels ? 48 : 16) * dp;
        right = getWidth() - 16 * dp;
        top = 8 * dp;
        bottom = getHeight() - (xAxis.drawLabels ? xAxis.textSize + 10 : 8) * dp;
        drawAxis(canvas, axisLeft, false);
        drawAxis(canvas, xAxis, true);
        canvas.save();
        canvas.clipRect(0, 0, left + (right - left) * phase, getHeight());
        for (int i = 0; i < data.getDataSetCount(); i++) drawSet(canvas, (LineDataSet) data.getDataSetByIndex(i));
        canvas.restore();
    }

    private void drawAxis(Canvas canvas, AxisBase axis, boolean isX) {
        if (!axis.isEnabled()) return;
        // Labels are spread evenly over the padded range, both ends included, where the library
        // rounds the step to a readable interval.
        int count = Math.max(2, axis.labelCount);
        for (int i = 0; i < count; i++) {
            float value = isX ? minX + (maxX - minX) * i / (count - 1) : minY + (maxY - minY) * i / (count - 1);
            float pos = isX ? px(value) : py(value);
            if (axis.drawGridLines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axis.gridColor);
                paint.setStrokeWidth(axis.gridLineWidth * dp);
                paint.setPathEffect(axis.gridDash);
                if (isX) canvas.drawLine(pos, top, pos, bottom, paint);
                else canvas.drawLine(left, pos, right, pos, paint);
            }
            if (axis.drawLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(axis.textColor);
                paint.setTextSize(axis.textSize * dp);
                paint.setTextAlign(isX ? Paint.Align.CENTER : Paint.Align.RIGHT);
                if (isX) canvas.drawText(axis.label(value), pos, bottom + (axis.textSize + 4) * dp, paint);
                else canvas.drawText(axis.label(value), left - 4 * dp, pos + axis.textSize * dp / 3, paint);
            }
        }
        if (axis.drawAxisLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(axis.gridColor);
            paint.setStrokeWidth(dp);
            if (isX) canvas.drawLine(left, bottom, right, bottom, paint);
            else canvas.drawLine(left, top, left, bottom, paint);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        if (set.values.isEmpty()) return;
        Path line = new Path();
        float lastX = 0, lastY = 0;
        for (int j = 0; j < set.values.size(); j++) {
            float x = px(set.values.get(j).x), y = py(set.values.get(j).y);
            if (j == 0) line.moveTo(x, y);
            else if (set.mode == LineDataSet.Mode.CUBIC_BEZIER) line.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
            else line.lineTo(x, y);
            lastX = x;
            lastY = y;
        }
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(lastX, bottom);
            fill.lineTo(px(set.values.get(0).x), bottom);
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            if (set.fillDrawable != null) {
                set.fillDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                set.fillDrawable.draw(canvas);
            } else {
                canvas.drawColor((set.fillColor & 0xFFFFFF) | 0x55000000);
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * dp);
        paint.setPathEffect(set.dash);
        canvas.drawPath(line, paint);
        if (!set.drawCircles) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.circleColor);
        // Circles are drawn solid and setDrawCircleHole is ignored, while the library draws a hole
        // in each circle by default.
        for (Entry e : set.values) canvas.drawCircle(px(e.x), py(e.y), set.circleRadius * dp, paint);
    }
}
