/*
 * Measures the children row by row against the width inside the padding, then places them with the
 * same wrapping rule. onLayout therefore relies on the sizes onMeasure recorded. Each child's
 * extent includes its margins, and a row is as tall as its tallest child. Children must carry
 * MarginLayoutParams, which the generate and check overrides ensure for views from XML or from
 * code.
 */
package com.telralor.price.ui.simulationofcoin.minesearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new row when one is full. */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // Margins are counted in the extent below but passed as zero used space, so each child
            // is measured against the full parent spec.
            measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only if it already holds a child, so an item wider than max still gets a
            // row of its own. With max 100 and widths 60, 50 and 30: 60 fits, 60+50 > 100 starts
            // row two at 50, and 50+30 fits there.
            if (x > 0 && x + w > max) { y += rowH; x = 0; rowH = 0; }
            x += w;
            rowH = Math.max(rowH, h);
        }
        // Width always takes the spec's size, even under WRAP_CONTENT. Height is the sum of the
        // row heights plus padding, passed through resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + rowH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // max is the right edge less padding, and x starts at the left padding, so this test
        // matches onMeasure's width minus both paddings.
        int max = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Same wrap test as onMeasure, shifted by the left padding, so the rows break at the
            // same children.
            if (x > getPaddingLeft() && x + w > max) { y += rowH; x = getPaddingLeft(); rowH = 0; }
            // Each child sits inside its slot, offset by its left and top margins.
            c.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + c.getMeasuredWidth(), y + lp.topMargin + c.getMeasuredHeight());
            x += w;
            rowH = Math.max(rowH, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for plain LayoutParams makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams), so the casts to MarginLayoutParams above hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
