/*
 * Callbacks a card stack uses to report swipe progress, a finished swipe with its item, and a
 * reset.
 */
package com.telralor.price.ui.component;

import android.support.v7.widget.RecyclerView;

/**
 * Swipe events of the card stack (see CardSwipeCallback for the direction codes).
 */
public interface SlideListener<T> {

    void onSlideProgress(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * item is the data behind the swiped card, of the list's element type.
     */
    void onSlideSelected(RecyclerView.ViewHolder viewHolder, T item, int direction);

    void onSlideReset();
}
