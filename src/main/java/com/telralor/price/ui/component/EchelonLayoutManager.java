/*
 * Linear layout manager that rescales every visible child after each full layout and each vertical
 * scroll, so the scale always follows the card's current position.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical card list drawn as a stair: cards shrink toward the top of the list (down to 80%) and
 * grow back as they scroll down.
 */
public class EchelonLayoutManager extends LinearLayoutManager {

    public EchelonLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Scaling here too means cards are already scaled on first display, before any scroll.
        scaleCards();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleCards();
        // Returns the distance actually scrolled unchanged, so edge and overscroll handling still
        // work as in LinearLayoutManager.
        return scrolled;
    }

    private void scaleCards() {
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            // f is the card's bottom edge as a share of the list height, clamped to 0..1. In a
            // list 1000px high, a card whose bottom is at 500 gets f 0.5 and scale 0.9. A bottom
            // at or above the top gives 0.8. Math.max(1, …) avoids dividing by zero before the
            // list has a height.
            float f = Math.max(0f, Math.min(1f, card.getBottom() / (float) Math.max(1, getHeight())));
            card.setScaleX(0.8f + 0.2f * f);
            card.setScaleY(0.8f + 0.2f * f);
        }
    }
}
