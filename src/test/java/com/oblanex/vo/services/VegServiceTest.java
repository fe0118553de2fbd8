/*
 * These tests take jobs the app has scheduled out of the JobScheduler and run them through
 * VegService.onStartJob, the way the platform would when they come due. Each test then reads
 * notification 8 for the result. Tracking on MainActivity leaves the goal job under
 * SINGLE_ALARM_ID, while AlarmBroadcastManager.setRepeating leaves the reminder job under
 * REPEATING_ALARM_ID. The reminder test also checks that a switched-off reminder posts nothing and
 * is no longer pending.
 */
package com.oblanex.vo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.oblanex.vo.TestApp;
import com.oblanex.library.helpers.AlarmBroadcastManager;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The reminder and goal jobs, run the way JobScheduler runs them: the pending job's extras handed
 * to a started VegService.
 */
@RunWith(RobolectricTestRunner.class)
public class VegServiceTest {

    private Context context;
    private NotificationManager notifications;
    private JobScheduler scheduler;

    @Before
    public void freshInstall() throws Exception {
        TestApp.freshInstall();
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Jobs are read back from here by id in runJob and in the assertions.
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PrefsManager.getInstance(context);
        // A 3-cup goal, which the tracked amounts are measured against.
        PrefsManager.getDefaultPrefs().edit().putFloat(Keys.goal, 3).commit();
    }

    @Test
    public void updateLeavesTheGoalJob() {
        // Built with an explicit intent so the activity starts from a real launch intent, then
        // idled so its pages exist before the spinners are used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // 1 ¼ cups of a 3 cup goal.
        track(activity, 1, 1);
        // Running the goal job after tracking 1 ¼ cups reports 3 minus 1 ¼, which is 1 ¾, left.
        runJob(AlarmBroadcastManager.SINGLE_ALARM_ID);
        assertEquals("Veg Out", text(Notification.EXTRA_TITLE));
        assertEquals("1 ¾ cups of vegetables left to reach today's goal.", text(Notification.EXTRA_TEXT));

        // Three whole cups replace the day's amount, so the same job now reports the goal met.
        track(activity, 3, 0);
        runJob(AlarmBroadcastManager.SINGLE_ALARM_ID);
        assertEquals("You met today's vegetable goal!", text(Notification.EXTRA_TEXT));
    }

    @Test
    public void reminderJobFollowsTheSwitch() {
        PrefsManager.getDefaultPrefs().edit().putBoolean(Keys.notificationsEnabled, true)
                .putString(Keys.notificationMessage, "Eat your greens").commit();
        // A repeating job with interval argument 1, pointing at VegService, is placed in the
        // scheduler so that runJob finds it.
        AlarmBroadcastManager.setRepeating(context, Calendar.getInstance(), 1, VegService.class);
        runJob(AlarmBroadcastManager.REPEATING_ALARM_ID);
        assertEquals("Eat your greens", text(Notification.EXTRA_TEXT));

        // Cleared so the emptiness check below sees only what the next run posts.
        notifications.cancelAll();
        PrefsManager.getDefaultPrefs().edit().putBoolean(Keys.notificationsEnabled, false).commit();
        runJob(AlarmBroadcastManager.REPEATING_ALARM_ID);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // After running with reminders off, the repeating job is no longer pending.
        assertNull(scheduler.getPendingJob(AlarmBroadcastManager.REPEATING_ALARM_ID));
    }

    private String text(String key) {
        // Reads notification 8 and fails with a NullPointerException if it was not posted.
        return shadowOf(notifications).getNotification(8).extras.getCharSequence(key).toString();
    }

    private static void track(MainActivity activity, int cups, int fraction) {
        ((Spinner) activity.findViewById(R.id.cups_whole)).setSelection(cups);
        ((Spinner) activity.findViewById(R.id.cups_fraction)).setSelection(fraction);
        // Pressing update stores the spinner amount and schedules the goal job, and idling lets
        // that finish before runJob looks for it.
        activity.findViewById(R.id.update_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts VegService and hands it the pending job's extras, as JobScheduler does when the job
     * is due (JobParameters' constructor is the platform's own, of SDK 35).
     */
    private void runJob(int jobId) {
        // getPendingJob returns null if nothing is scheduled under the id, so the job must already
        // exist.
        JobInfo job = scheduler.getPendingJob(jobId);
        // Only the job id and its extras are filled in; the other arguments are null, zero or
        // false.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
        // setupService creates the service and runs its onCreate before the job is started.
        VegService service = Robolectric.setupService(VegService.class);
        service.onStartJob(params);
    }
}
