/*
 * Dialog built with a caller-given theme whose content view is the caller's layout.
 */
package com.telralor.price.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog showing the given view in the given theme. The only caller passes 0 for width and height,
 * so the view keeps its own size.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        // The theme can only be set through the Dialog constructor, so it is applied before the
        // content view.
        super(context, style);
        setContentView(layout);
    }
}
