// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), used only so the project builds
// and runs here; it holds just the members the app calls.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis.
 */
public class XAxis extends AxisBase {
}
