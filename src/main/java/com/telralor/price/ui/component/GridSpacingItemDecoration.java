package com.telralor.price.ui.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * RecyclerView grid view 的decoration
     *
     * @param spanCount   每行显示的数量
     * @param spacing     控件之间的间距，像素为单位
     * @param includeEdge 是否包含Edge(四周)
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes every item takes exactly one column.
        int column = position % spanCount; // item column

        // Without edges, for spanCount 3 and spacing 30: left is 0, 10, 20 and right is 20, 10, 0.
        // Outer sides get nothing and each inner gap is 30.
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column
            // 1 gets 20/20, column 2 gets 10/30. Every column loses 40, so widths stay equal.
            // Integer division can shift a pixel when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // With edges only the first row gets a top gap. Every row gets a bottom gap.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // column * ((1f / spanCount) * spacing)
            outRect.left = column * spacing / spanCount;
            // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, rows after the first get a top gap, so nothing appears above or below
            // the grid.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
