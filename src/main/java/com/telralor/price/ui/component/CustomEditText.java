/*
 * EditText with no added behaviour. Only the layout-inflation constructor exists, so it is created
 * from XML.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field of the forecast and recommendation lists.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
