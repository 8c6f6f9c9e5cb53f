/*
 * Item decoration that puts a fixed gap below every item.
 */
package com.telralor.price.ui.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a 10px gap under each list item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView zeroes outRect before this call, so the other sides stay 0. The value is
        // raw pixels rather than dp, so the visible gap shrinks on denser screens.
        outRect.bottom = 10;
    }
}
