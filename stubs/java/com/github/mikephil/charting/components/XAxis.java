// Stand-in for MPAndroidChart (not served by any registry):
// the x axis, drawn at the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored: the axis is always drawn at the bottom, while the library's x axis sits on top
     * unless set otherwise.
     */
    public void setPosition(XAxisPosition position) { }

    public void setAvoidFirstLastClipping(boolean avoid) { }
}
