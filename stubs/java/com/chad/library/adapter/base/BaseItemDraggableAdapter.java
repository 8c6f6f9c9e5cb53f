// Stand-in for BaseRecyclerViewAdapterHelper's BaseItemDraggableAdapter (not served by any registry):
// a BaseQuickAdapter whose rows can be swiped away (through ItemDragAndSwipeCallback), telling an OnItemSwipeListener.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private boolean swipeEnabled;
    private OnItemSwipeListener swipeListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableSwipeItem() { swipeEnabled = true; }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) { swipeListener = listener; }

    public boolean isSwipeEnabled() { return swipeEnabled; }

    public OnItemSwipeListener getSwipeListener() { return swipeListener; }

    /** Removes the swiped row's item from the list. */
    public void onItemSwiped(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        int index = pos - getHeaderLayoutCount();
        // The listener hears of the swipe before removal, even if swipe was never enabled; the
        // library tells it after removal, only when enabled.
        if (swipeListener != null) swipeListener.onItemSwiped(holder, index);
        if (index >= 0 && index < mData.size()) {
            mData.remove(index);
            notifyItemRemoved(pos);
        }
    }
}
