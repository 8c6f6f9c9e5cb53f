/*
 * Plain holder with no added fields, used as the holder bound for BaseRecyclerAdapter.
 */
package com.telralor.price.ui.financefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adapter中用到的viewholder
 */

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
