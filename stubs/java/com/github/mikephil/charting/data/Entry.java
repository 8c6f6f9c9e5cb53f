// Stand-in for MPAndroidChart (not served by any registry):
// one point (x, y); the icon is not drawn.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    public final float x, y;

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
    }
}
