/*
 * Card-stack layout for a RecyclerView paired with an ItemTouchHelper. On every layout it scraps
 * all views and lays out at most VISIBLE_CARD_COUNT + 1 items, all centred. Each card is scaled
 * and shifted by its depth, and only the top card gets the touch listener that hands swipes to the
 * ItemTouchHelper. Both constructor arguments must belong to the same list, because the listener
 * looks up view holders through recyclerView.
 */
package com.telralor.price.ui.component;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the cards out as a centred stack with item 0 on top. Each deeper card is 10% smaller and
 * TRANSLATION_DIVISOR-th of its height lower; one card more than VISIBLE_CARD_COUNT lies hidden
 * under the last, so it comes forward while the top card is swiped. Touching the top card starts
 * its swipe (CardSwipeCallback does not start swipes itself).
 */
public class SlideLayoutManager extends RecyclerView.LayoutManager {
    private final RecyclerView recyclerView;
    private final ItemTouchHelper itemTouchHelper;

    public SlideLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Cards wrap their content; their size comes from measuring in onLayoutChildren.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every layout pass starts from scratch, so removed or swiped items vanish and the stack
        // is rebuilt from position 0.
        detachAndScrapAttachedViews(recycler);
        // For example, with a count of 3 and ten items, positions 0 to 3 are laid out. With two
        // items, only two are laid out.
        int count = Math.min(getItemCount(), SwipeConstants.VISIBLE_CARD_COUNT + 1);
        // Adding the deepest card first and item 0 last makes item 0 draw on top.
        for (int position = count - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            // Centres each card in the list, whatever its size.
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            // Depth is capped, so the hidden extra card gets the same scale and offset as the last
            // visible one and sits exactly beneath it. With a count of 3, positions 2 and 3 both
            // get depth 2, which gives scale 0.8 and a downward shift of 2 * height /
            // TRANSLATION_DIVISOR.
            int depth = Math.min(position, SwipeConstants.VISIBLE_CARD_COUNT - 1);
            view.setScaleX(1 - depth * 0.1f);
            view.setScaleY(1 - depth * 0.1f);
            view.setTranslationY(depth * height / (float) SwipeConstants.TRANSLATION_DIVISOR);
            // Listeners are cleared on the other cards because views are recycled, and a reused
            // view must not keep starting swipes from underneath.
            view.setOnTouchListener(position == 0 ? startSwipe : null);
        }
    }

    private final View.OnTouchListener startSwipe = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Starting on ACTION_DOWN lets ItemTouchHelper track the whole gesture from its first
            // event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // v must be a direct child of recyclerView, or getChildViewHolder throws.
                itemTouchHelper.startSwipe(recyclerView.getChildViewHolder(v));
            }
            // Returning false leaves the event unconsumed, so the card's own touch handling and
            // clicks still run.
            return false;
        }
    };
}
