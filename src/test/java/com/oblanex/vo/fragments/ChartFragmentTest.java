/*
 * Seeds the log preferences with three days and a 4-cup goal, starts MainActivity and selects its
 * second tab. The tests read the line chart's first data set entry by entry, one entry per day
 * with the oldest first and today last. They also compare the total, week-total, goal and
 * date-range texts. Tracking on the date tab is expected to refresh the chart without reopening
 * the tab.
 */
package com.oblanex.vo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.TestApp;
import com.oblanex.vo.helpers.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Activity tab of MainActivity with 2 cups logged today, 1.5 two days ago and 3 ten days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    private MainActivity activity;

    @Before
    public void openActivityTab() throws Exception {
        TestApp.freshInstall();
        Context context = RuntimeEnvironment.getApplication();
        // The keys use Keys.logDateFormat, the format the test's own date assertions use, so the
        // chart finds these entries.
        context.getSharedPreferences("logData", Context.MODE_PRIVATE).edit()
                .putFloat(day(0), 2f).putFloat(day(-2), 1.5f).putFloat(day(-10), 3f).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("goal", 4f).commit();

        activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartAndTotalsShowTheLogAndFollowTracking() {
        // In the 7-day view, index 6 is today (2) and index 4 is two days ago (1.5); the entry
        // from ten days ago falls outside it.
        assertEquals(List.of(0f, 0f, 0f, 0f, 1.5f, 0f, 2f), chartValues());
        // The total adds all three logs, 2 + 1.5 + 3 = 6.5, while the week total counts only the
        // two inside seven days, 3.5. Halves are shown as "½".
        assertEquals("6 ½ Cups", text(R.id.chart_total));
        assertEquals("3 ½ Cups", text(R.id.chart_week_total));
        assertEquals(activity.getString(R.string.goal_text, 4f), text(R.id.chart_daily_goal));

        // Track 3 cups (below the goal) for today on the Date tab.
        ((Spinner) activity.findViewById(R.id.cups_whole)).setSelection(3);
        activity.findViewById(R.id.update_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(0f, 0f, 0f, 0f, 1.5f, 0f, 3f), chartValues());
        assertEquals("7 ½ Cups", text(R.id.chart_total));
        assertEquals("4 ½ Cups", text(R.id.chart_week_total));
    }

    @Test
    public void togglesSwitchBetweenSevenAndTwentyOneDays() {
        activity.findViewById(R.id.toggle_high_number).performClick();

        List<Float> values = chartValues();
        assertEquals(21, values.size());
        // In 21 days, index 20 is today and index 10 is ten days back, which holds the 3 cups.
        assertEquals(3f, values.get(10), 0);
        assertEquals(2f, values.get(20), 0);
        Calendar start = Calendar.getInstance();
        // The range starts 20 days back, so it spans 21 days counting today.
        start.add(Calendar.DAY_OF_YEAR, -20);
        assertEquals(Keys.pageDateShortFormat.format(start.getTime()) + " – "
                + Keys.pageDateShortFormat.format(Calendar.getInstance().getTime()), text(R.id.chart_date_range));

        activity.findViewById(R.id.toggle_low_number).performClick();

        assertEquals(7, chartValues().size());
    }

    private List<Float> chartValues() {
        ILineDataSet set = ((LineChart) activity.findViewById(R.id.totals_chart)).getData().getDataSetByIndex(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            values.add(set.getEntryForIndex(i).getY());
        }
        return values;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return Keys.logDateFormat.format(c.getTime());
    }
}
