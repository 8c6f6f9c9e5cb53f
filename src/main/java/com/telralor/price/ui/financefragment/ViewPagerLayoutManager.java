/*
 * Paging layout manager. A PagerSnapHelper makes scrolls settle on one item, and a child-attach
 * listener plus the scroll-state hook turn layout events into page callbacks. lastDelta, set on
 * each vertical scroll, decides whether a leaving page counts as released forward. The listener
 * may be set at any time, and with none set no callback fires.
 */
package com.telralor.price.ui.financefragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One full-size item per page. Reports to its FinanceCallback: onInitComplete when the first page is laid
 * out, onPageSelected when a page settles, onPageRelease(forward, position) when a page leaves the screen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private FinanceCallback listener;
    /**
     * Sign of the latest vertical scroll step. Horizontal scrolling never updates it, so it stays
     * 0 and releases count as forward.
     */
    private int lastDelta;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A child count of 1 means this is the first page attached, such as at first layout or
            // after the list was emptied.
            if (listener != null && getChildCount() == 1) {
                listener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (listener != null) {
                // forward is true for downward or zero scrolls, including any detach before the
                // first scroll. The position is read from the detaching view itself.
                listener.onPageRelease(lastDelta >= 0, getPosition(view));
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setPagerListener(FinanceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attaching the snap helper here ties it to whichever RecyclerView this manager is placed
        // in.
        snapHelper.attachToRecyclerView(view);
        // Removing the listener first keeps repeated attaches from registering it twice and
        // sending duplicate events.
        view.removeOnChildAttachStateChangeListener(attachListener);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Reports only when scrolling has stopped. findSnapView can return null, for example with
        // no children, and then nothing is reported.
        View page = state == RecyclerView.SCROLL_STATE_IDLE && listener != null ? snapHelper.findSnapView(this) : null;
        if (page != null) {
            int position = getPosition(page);
            // The flag is true only for the last item, such as index 9 of ten.
            listener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stored before scrolling so a detach caused by this scroll already sees its direction.
        lastDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
