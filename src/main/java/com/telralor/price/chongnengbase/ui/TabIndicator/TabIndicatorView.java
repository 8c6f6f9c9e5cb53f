/*
 * Builds one child view per adapter item, wires each tap to change the selection, and rebinds
 * every child whenever the selection changes. The selected index lives in the adapter: this view
 * writes it and adapters read it through getSelectedIndex.
 */
package com.telralor.price.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal strip of tabs whose views come from a TabViewAdapter. A tap selects the tab and
 * tells the adapter; setCurrentTab only changes the selection and redraws.
 */
public class TabIndicatorView extends LinearLayout {

    private TabViewAdapter adapter;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabViewAdapter(TabViewAdapter tabAdapter) {
        adapter = tabAdapter;
        // Old tabs are dropped first, so setting a new adapter, or the same one with a new count,
        // rebuilds the strip.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each listener needs its own final copy of the position, since the loop variable
            // cannot be captured.
            final int index = i;
            View tab = adapter.createTabView(inflater, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before onTabSelected runs, so the adapter already
                    // sees the new getSelectedIndex() there.
                    setCurrentTab(index, true);
                    adapter.onTabSelected(index);
                }
            });
            addView(tab);
        }
        bindTabs();
    }

    public void setCurrentTab(int index, boolean animate) {
        // Needs setTabViewAdapter to have been called first, because adapter is null until then.
        adapter.selectedIndex = index;
        bindTabs();
    }

    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every tab is rebound, so bindTabView must draw both the selected and the unselected
            // state by comparing position with getSelectedIndex().
            adapter.bindTabView(getChildAt(i), i);
        }
    }

    public abstract static class TabViewAdapter {
        private int selectedIndex;

        public abstract View createTabView(LayoutInflater inflater, ViewGroup container);

        public abstract void bindTabView(View view, int position);

        public abstract void onTabSelected(int index);

        public abstract int getItemCount();

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }
}
