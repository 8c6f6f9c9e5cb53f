// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served by any registry):
// a RecyclerView adapter over one item layout and a list, with convert, item clicks, header/footer/empty views and a load animation.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int ITEM = 0, HEADER = 1000, FOOTER = 2000, EMPTY = 3000;
    protected List<T> mData;
    private final int layoutResId;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    private int animationType, lastAnimated = -1;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }

    public void setEmptyView(View view) { emptyView = view; notifyDataSetChanged(); }

    public void addHeaderView(View view) { headers.add(view); notifyDataSetChanged(); }

    public void addFooterView(View view) { footers.add(view); notifyDataSetChanged(); }

    /** 1 alpha-in, 2 scale-in, 3 slide in from bottom, 4 from left, 5 from right; any other value fades in. */
    public void openLoadAnimation(int type) { animationType = type; }

    /**
     * Each header view counts here and is its own row, so click positions subtract the number of
     * headers; the library puts all headers in one layout row, so its count is at most 1.
     */
    int getHeaderLayoutCount() { return headers.size(); }

    private boolean showEmpty() { return mData.isEmpty() && emptyView != null; }

    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : headers.size() + mData.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) return EMPTY;
        if (position < headers.size()) return HEADER + position;
        int p = position - headers.size();
        return p < mData.size() ? ITEM : FOOTER + p - mData.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == EMPTY ? emptyView : viewType >= FOOTER ? footers.get(viewType - FOOTER)
                : viewType >= HEADER ? headers.get(viewType - HEADER)
                : LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The holder is always a plain BaseViewHolder cast to K, so a subclass given as K is never
        // built; the library creates the K type itself.
        final K holder = (K) new BaseViewHolder(view);
        if (viewType == ITEM) {
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(this, v, holder.getLayoutPosition() - headers.size());
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) == ITEM) convert(holder, mData.get(position - headers.size()));
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        int position = holder.getLayoutPosition();
        if (animationType == 0 || getItemViewType(position) != ITEM || position <= lastAnimated) return;
        lastAnimated = position;
        View v = holder.itemView;
        switch (animationType) {
            case 2: ObjectAnimator.ofFloat(v, "scaleX", .5f, 1f).start(); ObjectAnimator.ofFloat(v, "scaleY", .5f, 1f).start(); break;
            case 3: ObjectAnimator.ofFloat(v, "translationY", v.getMeasuredHeight(), 0).start(); break;
            case 4: ObjectAnimator.ofFloat(v, "translationX", -v.getRootView().getWidth(), 0).start(); break;
            case 5: ObjectAnimator.ofFloat(v, "translationX", v.getRootView().getWidth(), 0).start(); break;
            default: ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).start();
        }
    }
}
