// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), used only so the project builds
// and runs here; it holds just the members the app calls.
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be turned on and off.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
