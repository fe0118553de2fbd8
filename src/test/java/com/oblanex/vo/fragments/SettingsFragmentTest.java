/*
 * This test hosts SettingsFragment in a bare FragmentActivity and checks that its spinner choices
 * schedule or clear a repeating alarm. It also checks that a ringtone set after the activity is
 * recreated is stored in the page prefs. setUp and tearDown turn Robolectric's real spinner
 * selection on and off around each test. select sets a spinner and lets 100 ms of looper time
 * pass, so the selection listener has run before anything is asserted.
 */
package com.oblanex.vo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

/**
 * The older settings page, which the app no longer opens, shown in a plain host activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Selection reaches the listeners on layout, as on a device, and not at once. */
    @Before
    public void setUp() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared after each test, so other test classes running in the same JVM keep the default
        // spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void reminderChoicesScheduleTheAlarmAndSurviveATurn() throws Exception {
        TestApp.freshInstall();
        Context context = RuntimeEnvironment.getApplication();
        // The PrefsManager instance is created before the fragment exists and before the static
        // getPagePrefs is read at the end.
        PrefsManager.getInstance(context);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingsFragment.newInstance(host.get())).commitNow();
        // Lets the initial layout and any selection callbacks it triggers finish before the alarm
        // manager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // A time alone has nothing to repeat yet.
        select(host, R.id.reminder_time_spinner, 8);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // With time position 8 already chosen, repeat position 1 schedules an alarm at 8:00 that
        // repeats every 86,400,000 ms.
        select(host, R.id.reminder_repeat_spinner, 1);
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(24L * 60 * 60 * 1000, daily.getIntervalMs());

        select(host, R.id.reminder_time_spinner, 0);
        // Time position 0 cancels the scheduled alarm again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Turned, the page is made again by the system; a picked tone is kept as its URI.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsFragment) host.get().getSupportFragmentManager().getFragments().get(0))
                .setRingtone(Uri.parse("content://media/internal/audio/media/7"), "Chime");
        shadowOf(Looper.getMainLooper()).idle();
        // The tone is saved as its URI string under notification_tone; the display name is not
        // what is checked.
        assertEquals("content://media/internal/audio/media/7", PrefsManager.getPagePrefs().getString("notification_tone", null));
    }

    private static void select(ActivityController<FragmentActivity> host, int spinner, int position) {
        ((Spinner) host.get().findViewById(spinner)).setSelection(position);
        // A fixed 100 ms of looper time lets the real selection logic deliver onItemSelected after
        // layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
