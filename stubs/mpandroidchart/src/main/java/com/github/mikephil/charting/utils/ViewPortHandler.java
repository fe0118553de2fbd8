// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), used only so the project builds
// and runs here; it holds just the members the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Keeps the area of the chart view the data is drawn in: the view's size less the offsets.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public void setOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public RectF getContentRect(float width, float height) {
        contentRect.set(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom);
        return contentRect;
    }
}
