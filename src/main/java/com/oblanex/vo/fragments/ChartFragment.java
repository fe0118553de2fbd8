/*
 * Shows the logged amounts for the last 7 or 21 days as a filled line chart, plus text totals for
 * all time, the last 7 days and the daily goal. Log preferences map a formatted date key to a
 * float amount, and getChartData and both total methods read from them. onCreateView builds and
 * styles the chart and the totals once. The toggle changes chartMode, the number of days shown,
 * and then recalculateChart reloads the entries and updateDateDisplay rewrites the range text.
 * updateChart and updateTotals refresh from outside and need onCreateView to have run first.
 */
package com.oblanex.vo.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;
import com.oblanex.vo.ui.CustomMarkerView;
import com.oblanex.vo.ui.Toggle;
import com.oblanex.vo.ui.ToggleButtonLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ChartFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Both constants are day counts that get stored in chartMode as the number of days plotted.
     */
    public static final int HIGH_NUM_CHART_START_DATE = 21;
    public static final int LOW_NUM_CHART_START_DATE = 7;
    /**
     * Keys are produced by formatter, so it must use the same date format as whatever writes the
     * log.
     */
    private SharedPreferences prefs = PrefsManager.getLogPrefs();
    private SharedPreferences pagePrefs = PrefsManager.getPagePrefs();
    private long startDate;
    private LineChart chart;
    private LineData lineData;
    private LineDataSet dataSet;
    ToggleButtonLayout toggleDates;
    TextView chartTotal; // total number of veggies all time
    TextView chartWeekTotal; // total veggies for past 7 days
    TextView chartDailyGoal; // total goal set
    TextView chartDateRange; // date range shown by the chart

    /**
     * Starts at 7 days, matching the toggle that onCreateView checks by default.
     */
    private int chartMode = LOW_NUM_CHART_START_DATE;

    private SimpleDateFormat formatter = Keys.logDateFormat;
    private int iteration = 0;
    private int numEntries = 0;

    private Context context;

    public static ChartFragment newInstance(Context context) {

        ChartFragment myFragment = new ChartFragment();
        myFragment.setContext(context);

        return myFragment;
    }

    @Override
    public void onAttach(Context c){
        super.onAttach(c);
        // Overwrites the context stored by newInstance, so the fragment uses the attached context
        // from this point on.
        this.context = c;
    }


    public void setContext(Context context) {

        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        startDate = pagePrefs.getLong("start_date", 0);
        // A stored 0 means no start date, which falls back to now.
        if(startDate == 0) startDate = System.currentTimeMillis();
        //initialize chart and appearance
        toggleDates = (ToggleButtonLayout) rootView.findViewById(R.id.toggle_chart);
        chart = (LineChart) rootView.findViewById(R.id.totals_chart);

        // A left offset of 48 (8 * 6) leaves room for the y-axis labels drawn outside the chart,
        // while the other sides get no offset.
        chart.setViewPortOffsets(8 * 6f, 0, 0, 0);
        chart.getDescription().setEnabled(false);
        // enable touch gestures
        chart.setTouchEnabled(true);
        // disable scaling and dragging
        chart.setDragEnabled(false);
        // Touch stays enabled above so taps can still select values for the marker.
        chart.setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setOnChartValueSelectedListener(this);

        //marker
        CustomMarkerView mv = new CustomMarkerView(context, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv);

        XAxis xl = chart.getXAxis();
        xl.setDrawGridLines(false);
        xl.setDrawLabels(false);
        xl.setEnabled(false);
        xl.setDrawAxisLine(false);

        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setGridColor(context.getResources().getColor(R.color.dark_gray));
        leftAxis.setValueFormatter(new CustomFormatter());
        leftAxis.setDrawZeroLine(true);
        // A granularity of 1 keeps y-axis steps at least one whole unit apart, which matches
        // CustomFormatter flooring the labels to integers.
        leftAxis.setGranularity(1f);
        chart.getAxisRight().setEnabled(false);

        List<Entry> values = getChartData();
        dataSet = new LineDataSet(values, "label");
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCubicIntensity(0.2f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        // With a width of 0, the fill rather than the line carries the shape.
        dataSet.setLineWidth(0f); // line width
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        // color of the area below the line
        dataSet.setFillColor(context.getResources().getColor(R.color.colorSecondaryLight));

        // An alpha of 255 makes the fill fully opaque.
        dataSet.setFillAlpha(255);

        // The fill reaches down to the left axis minimum, read from the chart at draw time, rather
        // than a fixed zero, so it always meets the bottom of the visible axis.
        dataSet.setFillFormatter(new IFillFormatter() {
                                     @Override
                                     public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                                         return getChart().getAxisLeft().getAxisMinimum();
                                     }
                                 });

        dataSet.setColor(context.getResources().getColor(R.color.colorSecondary));
        dataSet.setValueTextColor(context.getResources().getColor(R.color.secondaryTextColor));
        dataSet.setValueFormatter(new ValueFormatter());

        lineData = new LineData(dataSet);
        lineData.setDrawValues(false);
        chart.setData(lineData);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        // Both axes animate over 2000 ms when the chart is first shown.
        chart.animateXY(2000, 2000);
        chart.invalidate();

        // set up date range display
        chartDateRange = (TextView)rootView.findViewById(R.id.chart_date_range);
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat pageDateShortFormat = Keys.pageDateShortFormat;

        String endDate = pageDateShortFormat.format(calendar.getTimeInMillis());
        int daysInChart = chartMode;
        calendar.add(Calendar.DAY_OF_YEAR, -(daysInChart - 1)); // -1 because the date should actually be today
        // For example, with chartMode 7 and today the 10th, moving back 6 days gives the 4th, so
        // the range reads 4th to 10th: seven days including today.
        String startDate = pageDateShortFormat.format(calendar.getTimeInMillis());
        chartDateRange.setText(context.getResources().getString(R.string.chart_date_range, startDate, endDate));

        // check the 7 days toggle by default
        toggleDates.setToggled(R.id.toggle_low_number, true);

        // initialize totals
        chartTotal = (TextView)rootView.findViewById(R.id.chart_total);
        chartWeekTotal = (TextView)rootView.findViewById(R.id.chart_week_total);
        chartDailyGoal = (TextView)rootView.findViewById(R.id.chart_daily_goal);

        float totalVeggies = getTotalVeggiesAte();
        float weekTotal = getTotalVeggiesAteByWeek();
        // The goal falls back to Keys.defaultGoalAmount when it is unset.
        float dailyGoal = PrefsManager.getDefaultPrefs().getFloat("goal", Keys.defaultGoalAmount);

        // The whole part and the fraction are passed separately, so 12.75 becomes 12 and 0.75.
        int totalWhole = (int) Math.floor(totalVeggies);
        int weekWhole = (int) Math.floor(weekTotal);

        chartTotal.setText(Utils.getDisplayString(context, totalWhole, totalVeggies % 1) + " Cups");
        chartWeekTotal.setText(Utils.getDisplayString(context, weekWhole, weekTotal % 1) + " Cups");
        chartDailyGoal.setText(getResources().getString(R.string.goal_text, dailyGoal));

        // Any toggle other than the low-number one selects 21 days. The mode check skips
        // recalculating when the already active toggle fires again.
        toggleDates.setOnToggleSelectedListener(new ToggleButtonLayout.OnToggledListener() {
            @Override
            public void onToggled(Toggle toggle, boolean on) {
                if(toggle.getId() == R.id.toggle_low_number) {
                    if(chartMode != LOW_NUM_CHART_START_DATE) {
                        chartMode = LOW_NUM_CHART_START_DATE;
                        recalculateChart();
                        updateDateDisplay();
                    }
                }
                else {
                    if(chartMode != HIGH_NUM_CHART_START_DATE) {
                        chartMode = HIGH_NUM_CHART_START_DATE;
                        recalculateChart();
                        updateDateDisplay();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * End is today and start is chartMode - 1 days earlier, so 21 days ending today start 20 days
     * back.
     */
    public void updateDateDisplay() {
        Calendar c = Calendar.getInstance();
        // s for start, e for end. end date is always today
        SimpleDateFormat shortFormatter = Keys.pageDateShortFormat;
        String e = shortFormatter.format(c.getTimeInMillis());
        int numDays = chartMode;

        c.add(Calendar.DAY_OF_YEAR, -(numDays - 1)); // -1 because the date should actually be today
        String s = shortFormatter.format(c.getTimeInMillis());
        chartDateRange.setText(context.getResources().getString(R.string.chart_date_range, s, e));
    }

    /**
     * Expects the data set at index 0 that onCreateView installed. recalculateChart is the variant
     * with a fallback for a chart without data.
     */
    public void updateChart() {
        List<Entry> values = getChartData();
        ((LineDataSet) chart.getData().getDataSetByIndex(0)).setValues(values);
        // The data is notified before the chart so that its min and max are recomputed before the
        // chart recalculates its axes.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    private LineChart getChart() {
        return chart;
    }

    /**
     * Replacing the values keeps the styled data set. The else branch runs only when the chart has
     * no data, and it builds a plain data set without the fill and colors set in onCreateView.
     */
    private void recalculateChart() {
        List<Entry> values = getChartData();
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0))
                    .setValues(values);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        } else {
            LineDataSet set1 = new LineDataSet(values, "DataSet");

            LineData data = new LineData(set1);
            chart.setData(data);
            chart.invalidate();
        }
    }

    /**
     * Sums every key in the log preferences regardless of date. getFloat throws ClassCastException
     * for a stored value that is not a float, so that file must hold only float amounts.
     */
    private float getTotalVeggiesAte() {
        SharedPreferences p = PrefsManager.getLogPrefs();
        float total = 0.0f;
        for(Map.Entry<String, ?> m: p.getAll().entrySet()) {
            total += p.getFloat(m.getKey(), 0.0f);
        }
        return total;
    }

    private float getTotalVeggiesAteByWeek() {
        Calendar today = Calendar.getInstance();
        Calendar cursor = Calendar.getInstance();
        SharedPreferences p = PrefsManager.getLogPrefs();
        float total = 0.0f;
        // Covers today and the six days before it (offsets 0 to -6). The cursor is reset to today
        // on each pass so the offsets do not accumulate.
        for(int i = 0; i < 7; i++) {
            cursor.setTimeInMillis(today.getTimeInMillis());
            cursor.add(Calendar.DAY_OF_YEAR, -i);
            total += p.getFloat(formatter.format(cursor.getTimeInMillis()), 0.0f);
        }

        return total;
    }

    /**
     * Refreshes only the two totals; the daily goal text is set once in onCreateView.
     */
    public void updateTotals() {
        float totalVeggies = getTotalVeggiesAte();
        float weekTotal = getTotalVeggiesAteByWeek();

        int totalWhole = (int) Math.floor(totalVeggies);
        int weekWhole = (int) Math.floor(weekTotal);

        chartTotal.setText(Utils.getDisplayString(context, totalWhole, totalVeggies % 1) + " Cups");
        chartWeekTotal.setText(Utils.getDisplayString(context, weekWhole, weekTotal % 1) + " Cups");
    }

    private List<Entry> getChartData() {
        List<Entry> values = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Pinning each entry to 04:00 on its day keeps a day's x value the same across calls,
        // whatever the current time of day.
        calendar.set(Calendar.HOUR_OF_DAY, 4);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long now = calendar.getTimeInMillis();
        // Loops from oldest to newest, using offsets chartMode - 1 down to 0, so entries arrive in
        // ascending x order; with 7 days that is today - 6 through today. Resetting to now after
        // each pass makes every offset count from today.
        for(int i = chartMode - 1; i >= 0; i--) {
            calendar.add(Calendar.DAY_OF_YEAR, -i);
            float value = prefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
            // x is the day's epoch millis as a float, and y is the logged amount, which is 0 for a
            // day with no log.
            values.add(new Entry(calendar.getTimeInMillis(), value));
            calendar.setTimeInMillis(now);
        }
        return values;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Y-axis labels drop the fraction, so 2.9 shows as 2.
     */
    public class CustomFormatter implements IAxisValueFormatter
    {

        CustomFormatter() {
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return String.valueOf((int) Math.floor(value));
        }
    }

    /**
     * Applies the same flooring to value labels, although drawing values is turned off on both the
     * data set and the line data.
     */
    public class ValueFormatter implements IValueFormatter
    {

        ValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.valueOf((int) Math.floor(value));
        }
    }
}
