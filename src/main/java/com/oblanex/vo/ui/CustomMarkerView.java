/*
 * Shows a highlighted chart point as a marker bubble. The point's y value is written as a cup
 * count, and its x value, read as epoch milliseconds, is written as a short month-and-day date.
 * The marker is offset so it sits centred above the point.
 */
package com.oblanex.vo.ui;

import android.content.Context;
import android.widget.TextView;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Utils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomMarkerView extends MarkerView {

    private Context context;
    private PrefsManager man;
    private final TextView tvContent;
    private final TextView tvContentDate;
    /**
     * The US locale keeps month names in English whatever the device language, e.g. "Mar 05".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.US);


    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        man = PrefsManager.getInstance(this.context.getApplicationContext());
        tvContent = findViewById(R.id.track_time);
        tvContentDate = findViewById(R.id.track_date);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        long amount = (long) e.getY();
        long x = (long) e.getX();


        String cupsText;
        int number = (int) amount;
        // The whole and fractional parts go to getDisplayString separately, e.g. y = 2.5 gives
        // number 2 and fraction 0.5.
        cupsText = Utils.getDisplayString(context, number, e.getY() % 1) + " Cups";

        tvContent.setText(cupsText);

        // Casting x to long drops any fractional milliseconds before the date is built.
        Date date = new Date(x);


        tvContentDate.setText(formatter.format(date));
        // The superclass call comes after both texts are set, so the marker is measured with its
        // new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moving left by half the width and up by the full height centres the marker horizontally
        // and puts its bottom edge on the touched point, e.g. a 120x60 marker is offset by (-60,
        // -60).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
