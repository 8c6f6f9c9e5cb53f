/*
 * Item decoration that reserves one pixel under each child and paints a light grey bar into that
 * gap.
 */
package com.telralor.price.ui.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 1px light grey line under each list item.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One Paint is reused for every draw pass rather than being allocated per frame.
     */
    private final Paint paint = new Paint();

    public LineItemDecoration() {
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserving the bottom pixel keeps the line from drawing over the next item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the child's layout bounds and ignores translation or animation offsets, so a
            // moving item leaves its line where the item was laid out.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
