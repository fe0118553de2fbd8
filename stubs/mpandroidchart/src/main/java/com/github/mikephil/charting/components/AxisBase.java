// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), used only so the project builds
// and runs here; it holds just the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Settings and range of an axis. The stand-in keeps the settings but draws no axis.
 */
public abstract class AxisBase extends ComponentBase {

    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected boolean drawAxisLine = true;
    protected int gridColor = 0xFFA0A0A0;
    protected float granularity = 1f;
    protected IAxisValueFormatter valueFormatter;
    protected float axisMinimum = 0f;
    protected float axisMaximum = 1f;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Sets the range from the data's smallest and largest value; an empty range is widened by
     * one so it can be drawn.
     */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = dataMin;
        axisMaximum = dataMax > dataMin ? dataMax : dataMin + 1f;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
