// Stand-in for MPAndroidChart (not served by any registry):
// the part every chart component shares: whether it is shown.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
