// Stand-in for MPAndroidChart (not served by any registry), written from the app's three chart screens:
// the x axis, drawn at the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) { }

    public void setAvoidFirstLastClipping(boolean avoid) { }
}
