/*
 * These tests drive the Track page of MainActivity. Choosing a whole-cup and a fraction spinner
 * and pressing update stores that day's cups in the log prefs, keyed by a log-date string, and
 * schedules a goal job under id 1. The toolbar title shows the page date, and a date picker opened
 * from the home button moves tracking to an earlier day. Utils.trackIntake is also called
 * directly, to show which job it leaves for today and that it leaves none for another day.
 */
package com.oblanex.vo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.TestApp;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TrackFragmentTest {

    /**
     * One day in milliseconds, used to place the challenge start and yesterday relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context context;
    /**
     * Log prefs from PrefsManager: one float of cups per day, keyed by Keys.logDateFormat.
     */
    private SharedPreferences logs;

    @Before
    public void setUp() throws Exception {
        TestApp.freshInstall();
        context = RuntimeEnvironment.getApplication();
        // A 2.5-cup goal, which the spinner amounts below are measured against.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("goal", 2.5f).commit();
        logs = PrefsManager.getInstance(context).getLogs();
    }

    @Test
    public void updateStoresTheDaysCupsAndSchedulesTheGoalJob() {
        MainActivity main = startMain();
        String today = Keys.logDateFormat.format(System.currentTimeMillis());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // On the track tab the toolbar title is the page date; on tab 1 it becomes "Activity".
        assertEquals(Keys.pageDateFormat.format(System.currentTimeMillis()), toolbar.getTitle().toString());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals("Activity", toolbar.getTitle().toString());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();

        // Two whole cups plus fraction position 2, which is ½, store 2.5 and meet the 2.5 goal.
        update(main, 2, 2);
        assertEquals(2.5f, logs.getFloat(today, 0), 0);
        // The update time is stored under the same day key in the time prefs and checked to be
        // within the last minute.
        assertTrue(PrefsManager.getTimePrefs().getLong(today, 0) > System.currentTimeMillis() - 60000);
        assertEquals("2 ½", text(main, R.id.today_total_amount));
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains("Daily goal met!"));
        // With the goal met, job 1 carries the COMPLETE type.
        assertEquals("com.oblanex.alarms.COMPLETE", pendingAlarm().getExtras().getString("alarm_type"));

        // A new update replaces the day's amount: 1 cup is now below the goal, so job 1 switches
        // to DAILY, due in about two hours, within one minute.
        update(main, 1, 0);
        assertEquals(1f, logs.getFloat(today, 0), 0);
        JobInfo daily = pendingAlarm();
        assertEquals("com.oblanex.alarms.DAILY", daily.getExtras().getString("alarm_type"));
        assertEquals(2 * 60 * 60 * 1000, daily.getMinLatencyMillis(), 60000);

        // Zero cups is rejected with a toast, and the stored 1 stays.
        update(main, 0, 0);
        assertEquals(context.getString(R.string.empty_selection_update), ShadowToast.getTextOfLatestToast());
        assertEquals(1f, logs.getFloat(today, 0), 0);
    }

    @Test
    public void pickedDateShowsAndStoresThatDay() {
        // A challenge start three days back becomes the picker's minimum date.
        long start = System.currentTimeMillis() - 3 * DAY;
        PrefsManager.getPagePrefs().edit().putLong("challenge_start_date", start).commit();
        long yesterday = System.currentTimeMillis() - DAY;
        String yesterdayKey = Keys.logDateFormat.format(yesterday);
        // Yesterday already has 1.5 cups logged, which the page should show once that day is
        // picked.
        logs.edit().putFloat(yesterdayKey, 1.5f).commit();
        // The screen is turned first, so the activity and its pages are made again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The home menu item opens the date picker dialog.
        shadowOf(main).clickMenuItem(android.R.id.home);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(start, picker.getDatePicker().getMinDate());
        // The maximum date is about now, within one minute.
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMaxDate(), 60000);

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(yesterday);
        // Picking yesterday and pressing OK makes it the page date.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(Keys.pageDateFormat.format(yesterday), toolbar.getTitle().toString());
        assertEquals("1 ½", text(main, R.id.today_total_amount));

        // Updating with 3 cups replaces yesterday's 1.5 under yesterday's key.
        update(main, 3, 0);
        assertEquals(3f, logs.getFloat(yesterdayKey, 0), 0);
        // The Activity page follows the track.
        assertEquals("3 Cups", text(main, R.id.chart_week_total));
        // Today's key is left without a value, so the update went only to the picked day.
        assertEquals(0f, logs.getFloat(Keys.logDateFormat.format(System.currentTimeMillis()), 0), 0);
    }

    @Test
    public void trackIntakeSchedulesByGoalOnlyForToday() throws Exception {
        startMain();
        long now = System.currentTimeMillis();

        // The returned 1.5 (1 plus .5) is below the 2.5 goal, so job 1 is a DAILY check.
        assertEquals(1.5f, Utils.trackIntake(context, 1, .5f, now), 0);
        assertEquals("com.oblanex.alarms.DAILY", pendingAlarm().getExtras().getString("alarm_type"));

        // With the extra true flag the result is 2.5, the 1.5 already stored plus 1, which meets
        // the goal and leaves a COMPLETE job.
        assertEquals(2.5f, Utils.trackIntake(context, 1, 0f, now, true), 0);
        assertEquals("com.oblanex.alarms.COMPLETE", pendingAlarm().getExtras().getString("alarm_type"));

        // Jobs are cleared so that only what the next call schedules can be seen.
        jobScheduler().cancelAll();
        Calendar pageDate = Calendar.getInstance();
        pageDate.add(Calendar.DAY_OF_YEAR, -2);
        TestApp.setPageDate(pageDate.getTimeInMillis());
        assertEquals(4f, Utils.trackIntake(context, 4, 0f, pageDate.getTimeInMillis()), 0);
        // For a page date two days back the 4 cups are returned, but no job 1 is left.
        assertNull(jobScheduler().getPendingJob(1));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the looper, so the pages created in setup are in place before spinners or the
        // toolbar are used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Sets both spinners and presses update; the stored value comes from the positions together,
     * for example 1 and 0 give 1 cup.
     */
    private void update(MainActivity main, int whole, int fractionPosition) {
        ((Spinner) main.findViewById(R.id.cups_whole)).setSelection(whole);
        ((Spinner) main.findViewById(R.id.cups_fraction)).setSelection(fractionPosition);
        main.findViewById(R.id.update_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Job id 1 holds the goal job, whether COMPLETE or DAILY, in every check here.
     */
    private JobInfo pendingAlarm() {
        return jobScheduler().getPendingJob(1);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
