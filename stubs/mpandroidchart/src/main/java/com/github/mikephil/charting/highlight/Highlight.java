// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), used only so the project builds
// and runs here; it holds just the members the app calls.
package com.github.mikephil.charting.highlight;

/**
 * A selected point of a chart (this stand-in has no touch handling, so none is ever made).
 */
public class Highlight {
}
