/*
 * Static helpers that reach into a TabLayout's first child, its tab strip, and replace each tab
 * view's layout params. They touch only tabs present at call time, so call them after all tabs are
 * added.
 */
package com.telralor.price.ui.component;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Adjusts the tab views inside a TabLayout's tab strip.
 */
public class TabLayoutUtils {

    /**
     * Gives every tab the same share of the bar's width.
     */
    public static void fixTabWidths(TabLayout tabLayout) {
        // Assumes the TabLayout's first child is the ViewGroup of tab views; another child type
        // there fails the cast.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // Width 0 with weight 1 splits the strip evenly: three tabs in a 900px strip get 300px
            // each.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * Puts leftDip/rightDip margins (dp) around each tab and drops its padding, which narrows the
     * tabs and their indicator.
     */
    public static void setTabSpacing(TabLayout tabLayout, int leftDip, int rightDip) {
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        // Converts dp to pixels, for example 10dp at density 3 gives 30px. The int cast truncates
        // any fraction.
        float density = tabLayout.getResources().getDisplayMetrics().density;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // Clears all padding, so the tab's content and indicator span only the space between
            // the margins.
            tab.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            lp.leftMargin = (int) (leftDip * density);
            lp.rightMargin = (int) (rightDip * density);
            tab.setLayoutParams(lp);
        }
    }
}
