/*
 * ViewPager with no added behaviour. Only the layout-inflation constructor exists, so it is
 * created from XML.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Tab pager of the sub-pages; used through the plain ViewPager calls.
 */
public class ControlScrollViewPager extends ViewPager {

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
