/*
 * Generic RecyclerView adapter base that keeps a list of items and leaves holder creation and
 * per-row binding to subclasses through createItemHolder and convert. RecyclerView calls
 * onCreateViewHolder, which stores the parent's context, asks the subclass for a holder and wires
 * click and long-click listeners onto its item view; onBindViewHolder then hands the item at that
 * position to convert. The context is stored before createItemHolder runs, so subclasses may call
 * inflateView from it. Listeners are read once per new holder, so they must be set before holders
 * are created to apply to them.
 */
package com.telralor.price.ui.financefragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerview adapter的基类
 */

public abstract class BaseRecyclerAdapter<T, K extends ItemViewHolder> extends RecyclerView.Adapter {


    /**
     * Set from the parent in newViewHolder; null until the first holder is created.
     */
    public Context context;

    private List<T> data;

    private BaseRecyclerAdapter.OnItemClickListener clickListener;

    private BaseRecyclerAdapter.OnItemLongClickListener longClickListener;

    public abstract void convert(K holder, T data, int position);

    public abstract K createItemHolder();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unchecked; it holds as long as every holder came from createItemHolder.
        bindViewHolder((K) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }


    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }


    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public OnItemLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public OnItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public K newViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        final K holder = createItemHolder();
        attachListeners(holder);
        return holder;
    }

    public void bindViewHolder(K holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted on it.
        return data == null ? 0 : data.size();
    }

    public View inflateView(int layoutResId) {
        // With a null root the layout's own root params are dropped; attachListeners sets params
        // on each item view to make up for this.
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public View inflateView(int layoutResId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutResId, root);
    }

    private void attachListeners(final K holder) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // Gives every item full width and content height, replacing any params the holder's view
        // had.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getClickListener() != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // rows that moved after the holder was created.
                    getClickListener().onItemClick(BaseRecyclerAdapter.this, v, holder.getLayoutPosition());
                }
            });
        }
        if (getLongClickListener() != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return getLongClickListener().onItemLongClick(BaseRecyclerAdapter.this, v, holder.getLayoutPosition());
                }
            });
        }
    }

    public void setData(List<T> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        // A null argument becomes a new empty list; a non-null one is stored by reference, so
        // later changes to it show after the next notify.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }
}
