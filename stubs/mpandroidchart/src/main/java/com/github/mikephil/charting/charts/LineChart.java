// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), used only so the project builds
// and runs here; it holds just the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line chart view: keeps its data and settings and draws each data set's entries as a filled
 * shape in the set's fill colour. No touch, zoom or animation.
 */
public class LineChart extends View implements LineDataProvider {

    private LineData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path fillPath = new Path();
    /**
     * These flags, the listener and the marker are stored but never read in this stub, so setting
     * them changes nothing. In MPAndroidChart they control touch, dragging, zoom, the grid
     * background, borders, selection callbacks and the marker drawn at a highlighted value.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /**
     * Recomputes the y axes' range from the data.
     */
    public void notifyDataSetChanged() {
        if (data == null || data.getYMin() > data.getYMax()) {
            axisLeft.calculate(0f, 1f);
        } else {
            axisLeft.calculate(data.getYMin(), data.getYMax());
        }
        // The right axis copies the left axis's range here, while MPAndroidChart sizes each axis
        // from the data sets bound to it.
        axisRight.calculate(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortHandler.setOffsets(left, top, right, bottom);
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /**
     * No animation here: the chart is drawn complete at once.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        RectF content = viewPortHandler.getContentRect(getWidth(), getHeight());
        float yMin = axisLeft.getAxisMinimum();
        float yRange = axisLeft.getAxisMaximum() - yMin;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            int count = set.getEntryCount();
            if (!set.isDrawFilledEnabled() || count == 0) continue;
            float xMin = set.getEntryForIndex(0).getX();
            float xRange = set.getEntryForIndex(count - 1).getX() - xMin;
            float fillY = set.getFillFormatter() == null ? yMin
                    : set.getFillFormatter().getFillLinePosition(set, this);
            float base = content.bottom - (fillY - yMin) / yRange * content.height();
            fillPath.reset();
            for (int i = 0; i < count; i++) {
                float x = content.left + (xRange == 0 ? 0
                        : (set.getEntryForIndex(i).getX() - xMin) / xRange * content.width());
                float y = content.bottom
                        - (set.getEntryForIndex(i).getY() - yMin) / yRange * content.height();
                if (i == 0) fillPath.moveTo(x, base);
                // Only straight segments are drawn: this stub draws no curve for a cubic mode, and
                // no line, circles or values, all of which MPAndroidChart draws.
                fillPath.lineTo(x, y);
                if (i == count - 1) fillPath.lineTo(x, base);
            }
            fillPath.close();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(set.getFillColor());
            fillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fillPath, fillPaint);
        }
    }
}
