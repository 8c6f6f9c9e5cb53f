/*
 * AutoCompleteTextView used as a drop-down chooser. A tap opens the list, and a pick is forwarded
 * to the view's OnItemSelectedListener. Items come in as plain strings through setItems. With
 * setShowAllListAlways(true), typed text no longer filters the list.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drop-down chooser: a tap opens the item list, and picking an item sets the text and reports it to
 * the OnItemSelectedListener.
 */
public class SuperAutoComplete extends AutoCompleteTextView {
    /**
     * False by default, so typed text filters the list as in AutoCompleteTextView.
     */
    private boolean showAllAlways = false;

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list on any tap, even with no text typed.
                showDropDown();
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the AdapterView-style OnItemSelectedListener as the pick callback.
                // Without one, a pick only sets the text.
                if (getOnItemSelectedListener() != null) {
                    getOnItemSelectedListener().onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Makes the field choose-only: no typing, the value comes from the list.
     */
    public void initDropDown() {
        // A null key listener stops key input while still allowing taps.
        setKeyListener(null);
    }

    public void setShowAllListAlways(boolean showAll) {
        showAllAlways = showAll;
    }

    public void clearItems() {
        // Installs an empty adapter, so the drop-down shows no entries.
        setItems(new ArrayList<String>(), null);
    }

    public void setItems(String[] items, int[] icons) {
        setItems(Arrays.asList(items), icons);
    }

    public void setItems(List<String> items, int[] icons) {
        // The list is copied, so later changes to the caller's list, or a fixed-size Arrays.asList
        // list, do not reach the adapter.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>(items)));
    }

    public void selectIndex(int index) {
        // false stops the new text from triggering filtering. An adapter must already be set and
        // index must be within its range, or this throws.
        setText((CharSequence) getAdapter().getItem(index), false);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Skipping filtering keeps the adapter's full list, so every item stays offered whatever
        // is typed.
        if (!showAllAlways) {
            super.performFiltering(text, keyCode);
        }
    }
}
