// Stand-in for MPAndroidChart (not served by any registry):
// the chart's legend (this renderer draws none, so the form has no effect).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }

    public void setForm(LegendForm form) { }
}
