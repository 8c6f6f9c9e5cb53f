/*
 * LinearLayoutManager that adds nothing beyond the two constructors.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager used by the lists that sit in wrap_content containers.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Orientation and reverse order are passed straight to LinearLayoutManager.
        super(context, orientation, reverseLayout);
    }
}
