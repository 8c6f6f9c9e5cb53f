/*
 * Shows each string of the list as a centred TextView with the fixed width and height given at
 * construction.
 */
package com.telralor.price.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One label per page, each page the size of the RecyclerView.
 */
public class CoverFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept by reference, so later changes to it appear only after the usual notify
     * calls.
     */
    private ArrayList<String> items;
    private int width, height;

    public CoverFlowAdapter(ArrayList<String> items, int width, int height) {
        this.items = items;
        this.width = width;
        this.height = height;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams are used because the label is a direct child of the
        // RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the label.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
