/*
 * Drives card-style swiping for a RecyclerView through ItemTouchHelper. Swipes are allowed left
 * and right only under a SlideLayoutManager. While a card is dragged it is tilted, and the cards
 * beneath it are scaled up and raised toward the top slot. A finished swipe removes the card from
 * the items list, refreshes the adapter and reports the item and direction to the optional
 * SlideListener. That listener also hears progress and, once the adapter is empty, a reset.
 */
package com.telralor.price.ui.component;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * 卡片滑动显示效果
 */
public class CardSwipeCallback<T> extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter adapter;
    /**
     * onSwiped removes the entry at the swiped card's layout position from this list and then
     * calls notifyDataSetChanged.
     */
    private List<T> items;
    private SlideListener<T> swipeListener;

    public CardSwipeCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> items) {
        this.adapter = requireNonNull(adapter);
        this.items = requireNonNull(items);
    }

    public CardSwipeCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> items, SlideListener<T> listener) {
        this.adapter = requireNonNull(adapter);
        this.items = requireNonNull(items);
        this.swipeListener = listener;
    }

    /**
     * Checks that the given object reference is not null and throws a
     * {@link NullPointerException} if it is.
     *
     * @param obj object to be checked
     * @param <T> type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    private <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * 设置监听
     */
    public void setSwipeListener(SlideListener<T> listener) {
        this.swipeListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // No drag directions are allowed; swipe flags are LEFT|RIGHT only when the layout manager
        // is a SlideLayoutManager, otherwise 0, which disables swiping.
        return makeMovementFlags(0, lm instanceof SlideLayoutManager ? (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.itemView.setOnTouchListener(null);
        // LEFT becomes 1 and every other direction becomes 4 before it reaches the listener.
        final int actualDirection = direction == ItemTouchHelper.LEFT ? 1 : 4;
        int actualPosition = viewHolder.getLayoutPosition();
        T item = items.remove(actualPosition);
        adapter.notifyDataSetChanged();
        if (swipeListener != null) {
            swipeListener.onSlideSelected(viewHolder, item, actualDirection);
        }
        // onSlideReset fires only after the last card is gone, and only after onSlideSelected has
        // run.
        if (adapter.getItemCount() == 0) {
            if (swipeListener != null) {
                swipeListener.onSlideReset();
            }
        }
    }

    /**
     * Returning false stops ItemTouchHelper from starting a swipe on its own when a touch moves,
     * so a swipe has to be started explicitly, for example with startSwipe.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        float ratio;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // ratio is dX over list width times swipe threshold, clamped to [-1, 1]; with the
            // default threshold 0.5 on a 1080 px wide list, dX 270 gives 0.5 and a 7.5 degree
            // tilt.
            ratio = dX / getSwipeDistance(recyclerView, viewHolder);
            if (ratio > 1) {
                ratio = 1;
            } else if (ratio < -1) {
                ratio = -1;
            }
            itemView.setRotation(ratio * SwipeConstants.MAX_ROTATION_DEGREES);
            // 层级显示位置处理
            int childCount = recyclerView.getChildCount();
            // With more than three children, child 0 is skipped as well as the top card; index
            // counts layers below the top, so for four children child 1 gets index 2 and child 2
            // gets index 1.
            if (childCount > 3) {
                for (int i = 1; i < childCount - 1; i++) {
                    int index = childCount - i - 1;
                    View view = recyclerView.getChildAt(i);
                    // At ratio 0 a card at index 1 has scale 0.9 and sits h/14 lower; at |ratio| 1
                    // it reaches scale 1.0 and offset 0, the top card's place.
                    view.setScaleX(1 - index * 0.1f + Math.abs(ratio) * 0.1f);
                    view.setScaleY(1 - index * 0.1f + Math.abs(ratio) * 0.1f);
                    view.setTranslationY((index - Math.abs(ratio)) * itemView.getMeasuredHeight() / 14f);
                }
            } else {
                for (int i = 0; i < childCount - 1; i++) {
                    int index = childCount - i - 1;
                    View view = recyclerView.getChildAt(i);
                    view.setScaleX(1 - index * 0.1f + Math.abs(ratio) * 0.1f);
                    view.setScaleY(1 - index * 0.1f + Math.abs(ratio) * 0.1f);
                    view.setTranslationY((index - Math.abs(ratio)) * itemView.getMeasuredHeight() / 14f);
                }
            }

            if (swipeListener != null) {
                // Progress direction follows the sign of ratio: negative is LEFT, positive is
                // RIGHT, and exactly 0 is START.
                if (ratio != 0) {
                    swipeListener.onSlideProgress(viewHolder, ratio, ratio < 0 ? SwipeConstants.SWIPE_ACTION_LEFT : SwipeConstants.SWIPE_ACTION_RIGHT);
                } else {
                    swipeListener.onSlideProgress(viewHolder, ratio, SwipeConstants.SWIPE_ACTION_START);
                }
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Only the rotation set in onChildDraw is reset here.
        viewHolder.itemView.setRotation(0);
    }

    /**
     * 滑动阈值对应的距离
     */
    private float getSwipeDistance(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }
}
