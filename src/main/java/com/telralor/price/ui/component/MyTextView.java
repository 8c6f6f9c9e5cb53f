/*
 * TextView whose only change is how it reports focus.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Notice line that always counts as focused, so its marquee keeps running.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // Returns true whatever the real focus is, so the view never has to take input focus from
        // fields that need the keyboard.
        return true;
    }
}
