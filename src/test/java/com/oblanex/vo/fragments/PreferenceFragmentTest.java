/*
 * These tests drive the Settings tab of MainActivity through its preference list, the way a user
 * would, and check what lands in the default SharedPreferences and in each row's summary. setUp
 * resets the install, stores the onboarding answers and clears the first-launch flag, then calls
 * open. open builds the activity, selects the fourth tab and keeps the PreferenceFragment it
 * finds. Every interaction goes through holder, which scrolls the RecyclerView so the row is
 * bound, and click, which presses the row and drains the main looper. editText and saveReminder
 * build on click to answer the text and reminder dialogs.
 */
package com.oblanex.vo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanex.library.api.ApiConnector;
import com.oblanex.library.api.ApiKeys;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.AboutActivity;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.TestApp;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;
import com.oblanex.vo.services.VegService;
import com.oblanex.vo.ui.ReminderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The Settings tab as a user works it: MainActivity after onboarding, switched to its fourth tab,
 * rows clicked in the preference list, dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentTest {

    /**
     * Every scheduled-reminder summary asserted below ends with this text, so the expected strings
     * differ only in their schedule part.
     */
    private static final String SOUND = " using the default notification sound.";

    private Context context;
    /**
     * The default preferences file that setUp seeds, and that the tests read back to see what the
     * Settings screen saved.
     */
    private SharedPreferences defaults;
    /**
     * Replaced on each open() call, so a test that reopens the activity goes on working with the
     * new instance.
     */
    private MainActivity activity;
    /**
     * Assigned by open() from the fragment manager's pages, and used by holder and summary for
     * every row lookup.
     */
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The reset runs first, so that the preference writes after it are the state the activity
        // starts from.
        TestApp.freshInstall();
        context = RuntimeEnvironment.getApplication();
        // What onboarding stores: a woman of 30 exercising 30 to 60 minutes.
        defaults = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so these values are on disk before the activity is built,
        // and later tests read the summaries as Female and 30 to 60 minutes.
        defaults.edit().putString("gender", "1").putString("age", "30").putString("exercise_amount", "2")
                .putFloat("goal", 2.5f).commit();
        // The first-launch flag lives in a separate "Prefs" file, not in the default preferences.
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putBoolean("is_first_launch", false).commit();
        open();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views and tabs exist
        // before the fourth tab is selected.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Selecting a tab only queues the page change, and idling runs it so the preference
        // fragment is attached before the search below.
        idle();
        // If several pages are PreferenceFragments, the last one wins; if there are none, fragment
        // keeps its previous value, which is null on the first call.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof PreferenceFragment) {
                fragment = (PreferenceFragment) page;
            }
        }
    }

    /**
     * Walks one session through the screen: profile summaries, saving a reminder, editing the
     * message, opening About, trying to connect, and resetting the app.
     */
    @Test
    public void settingsJob() {
        assertEquals("Female", summary("gender"));
        assertEquals("30", summary("age"));
        assertEquals("30 to 60 minutes", summary("exercise_amount"));
        assertEquals("Log your cups of vegetables", summary("reminder_message"));

        // Time position 0 and repeat position 1 are stored as the strings "8" and "1", which the
        // summary turns into daily at 8AM.
        saveReminder(0, 1);
        assertEquals("8", defaults.getString("notification_time", null));
        assertEquals("1", defaults.getString("notification_repeat", null));
        assertEquals("Reminders will be sent daily at 8AM" + SOUND, summary("reminder_string"));

        editText("reminder_message", "Time for greens");
        assertEquals("Time for greens", defaults.getString("reminder_message", null));
        assertEquals("Time for greens", summary("reminder_message"));

        click("about");
        // The started intent is captured by the activity's shadow rather than launched, so
        // AboutActivity is built from it by hand to read its texts.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        List<String> aboutTexts = TestApp.texts(Robolectric.buildActivity(AboutActivity.class, about).setup().get().getWindow().getDecorView());
        assertTrue(aboutTexts.contains("Version 1.0.0"));
        assertTrue(aboutTexts.contains(Keys.WEBSITE_LINK));

        click("connect");
        // The failure message is searched for in the whole window tree, since it appears outside
        // the preference list.
        assertTrue(TestApp.texts(activity.getWindow().getDecorView()).contains("Currently the API is unavailable."));
        // The snackbar goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // The restart ends the process 2.5 s after the clearing: it is left pending, the clock not
        // moved that far. The clearing task runs at once on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The reset row opens a confirmation dialog, and nothing is cleared until its positive
        // button is pressed.
        click("reset_app");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Every preference file known to PrefsManager must be empty after the reset, not only the
        // default one.
        for (SharedPreferences file : PrefsManager.getAllPrefs()) {
            assertTrue(file.getAll().isEmpty());
        }
        // The progress bar sits inside the reset row's own view and reads 100 once clearing has
        // finished.
        assertEquals(100, ((ProgressBar) holder("reset_app").findViewById(R.id.progressBar)).getProgress());
        // The restart delay is the last scheduled task time minus the current uptime; with the
        // clock left still, a 2500 ms post gives exactly 2500.
        long restartIn = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // Up to 500 ms of clock movement between posting and this check is allowed for.
        assertTrue(String.valueOf(restartIn), restartIn > 2000 && restartIn <= 2500);
    }

    /**
     * A blank age and an age of 120 are each rejected with a toast, and neither the stored age nor
     * the goal changes; 40 is then accepted and the goal recomputed.
     */
    @Test
    public void ageMustBeGivenAndAtMost99() {
        editText("age", "");
        assertEquals("Age cannot be blank", ShadowToast.getTextOfLatestToast());
        editText("age", "120");
        assertEquals("Maximum allowed age is 99", ShadowToast.getTextOfLatestToast());
        assertEquals("30", defaults.getString("age", null));
        assertEquals(2.5f, defaults.getFloat("goal", 0), 0);

        editText("age", "40");
        assertEquals("40", defaults.getString("age", null));
        assertEquals("40", summary("age"));
        // The expected goal comes from the same helper the app uses, with the onboarding exercise
        // and gender, so this checks the wiring, not the formula.
        assertEquals(Utils.getGoal(40, Keys.ExerciseAmount.LT60, Keys.Gender.FEMALE), defaults.getFloat("goal", 0), 0);
    }

    @Test
    public void profileChangesBeforeAnyAgeIsSaved() {
        // The age is removed and the activity reopened, so the fragment is built with no age saved
        // at all.
        defaults.edit().remove("age").commit();
        open();
        click("gender");
        // The gender choices are the list of a support AlertDialog, and item 0 is clicked directly
        // on it.
        ListView genders = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        genders.performItemClick(null, 0, 0);
        idle();
        // Choosing item 0 stores "0", but with no age saved the goal stays at 2.5.
        assertEquals("0", defaults.getString("gender", null));
        assertEquals(2.5f, defaults.getFloat("goal", 0), 0);

        editText("age", "40");
        // Once an age is given, the goal follows the earlier gender choice, so item 0 corresponds
        // to MALE.
        assertEquals(Utils.getGoal(40, Keys.ExerciseAmount.LT60, Keys.Gender.MALE), defaults.getFloat("goal", 0), 0);
    }

    @Test
    public void aSyncFailingAfterSettingsIsLeftIsNotShown() throws Exception {
        // The page prefs are marked as connected with a connect id, and the activity is reopened
        // so it starts from these values.
        PrefsManager.getPagePrefs().edit().putBoolean("web_connected", true).putString(ApiKeys.connectID, "1").commit();
        open();
        // Port 0 asks the OS for a free port; closing the socket at the end of the try leaves
        // nothing listening there, so sync requests to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConnector.getInstance(context, ApiConnector.AppType.VEGOUT).overrideUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // The sync is started, then the Settings tab is left at once, so the failure arrives while
        // another page is shown.
        click("web_sync");
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        // A hundred rounds of idling and 10 ms sleeps give the background request about a second
        // to finish and post its result.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(10);
        }

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        // A second sync, started while Settings is shown, must surface its failure message.
        click("web_sync");
        // Polls for up to about a second, stopping early once the message appears.
        for (int i = 0; i < 100 && !TestApp.texts(activity.getWindow().getDecorView()).contains("Unable to obtain tracking data from website."); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(TestApp.texts(activity.getWindow().getDecorView()).contains("Unable to obtain tracking data from website."));
    }

    /**
     * Each time and repeat position pair produces its own summary: time 1, 2, 3 and 0 give Noon,
     * 4PM, 8PM and 8AM, and repeat 2 to 5 give every other day, every 3 days, weekly and every 2
     * weeks.
     */
    @Test
    public void reminderSummaryTellsTheSchedule() {
        assertEquals("Reminders will not be sent.", summary("reminder_string"));

        saveReminder(1, 2);
        assertEquals("Reminders will be sent every other day at Noon" + SOUND, summary("reminder_string"));
        saveReminder(2, 3);
        assertEquals("Reminders will be sent once every 3 days at 4PM" + SOUND, summary("reminder_string"));
        saveReminder(3, 4);
        assertEquals("Reminders will be sent weekly at 8PM" + SOUND, summary("reminder_string"));
        saveReminder(0, 5);
        assertEquals("Reminders will be sent once every 2 weeks at 8AM" + SOUND, summary("reminder_string"));

        // No repeat: one reminder at the next 8 AM, today or tomorrow.
        saveReminder(0, 0);
        // Repeat position 0 means a single reminder, dated with the page date format.
        String single = summary("reminder_string");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Both today and tomorrow are accepted, because which one applies depends on whether the
        // test runs before or after 8 AM.
        assertTrue(single, single.equals("A single reminder will be sent on " + Keys.pageDateFormat.format(System.currentTimeMillis()) + " at 8:00 AM" + SOUND)
                || single.equals("A single reminder will be sent on " + Keys.pageDateFormat.format(tomorrow.getTime()) + " at 8:00 AM" + SOUND));
    }

    @Test
    public void reminderSwitchSchedulesTheReminderAndTheDailyJob() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // One day in milliseconds, 86,400,000, to compare with the job intervals.
        long day = 24L * 60 * 60 * 1000;

        // On before any schedule is saved: nothing to send yet.
        click("notifications_enabled");
        assertTrue(defaults.getBoolean(Keys.notificationsEnabled, false));
        // Turning the switch on is stored, but with no schedule saved yet no job is created.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        // Saving while on schedules: 4 PM every other day, and the DAILY check each day.
        saveReminder(2, 2);
        // Jobs 2 and 3 are told apart only by the alarm_type extra each carries, as asserted
        // below.
        JobInfo reminder = scheduler.getPendingJob(2);
        JobInfo daily = scheduler.getPendingJob(3);
        assertEquals(2, scheduler.getAllPendingJobs().size());
        assertEquals("com.oblanex.alarms.REMINDER", reminder.getExtras().getString("alarm_type"));
        // Repeat position 2 gives an interval of two days, 172,800,000 ms.
        assertEquals(2 * day, reminder.getIntervalMillis());
        assertEquals("com.oblanex.alarms.DAILY", daily.getExtras().getString("alarm_type"));
        assertEquals(day, daily.getIntervalMillis());
        assertEquals(VegService.class.getName(), reminder.getService().getClassName());

        saveReminder(0, 1);
        // Saving again keeps the reminder under the same job id and replaces its interval with one
        // day.
        assertEquals(day, scheduler.getPendingJob(2).getIntervalMillis());

        click("notifications_enabled");
        assertFalse(defaults.getBoolean(Keys.notificationsEnabled, true));
        // Turning the switch off cancels both the reminder and the daily job.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    /**
     * The spinner positions are set directly on ReminderDialog's fields, then save is pressed and
     * the looper drained so the new values are stored before any assertion.
     */
    private void saveReminder(int timePosition, int repeatPosition) {
        click("reminder_string");
        ReminderDialog dialog = (ReminderDialog) ShadowDialog.getLatestDialog();
        dialog.reminderTime.setSelection(timePosition);
        dialog.reminderRepeat.setSelection(repeatPosition);
        dialog.save.performClick();
        idle();
    }

    /** Opens the row's edit dialog, types the text and presses OK. */
    private void editText(String key, String text) {
        click(key);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // Only the positive button commits the text, so the row's change handling runs on this
        // click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Drains the main looper after the click, so any dialog, intent or write it triggers is in
     * place for the next step.
     */
    private void click(String key) {
        holder(key).performClick();
        idle();
    }

    /**
     * RecyclerView binds holders only for laid-out positions, so the list is scrolled to the row
     * and idled first; without that, findViewHolderForAdapterPosition could return null.
     */
    private View holder(String key) {
        RecyclerView list = fragment.getListView();
        // The adapter maps the preference key to its position in the list.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns null when the row has no summary, rather than failing on toString.
     */
    private String summary(String key) {
        CharSequence summary = fragment.findPreference(key).getSummary();
        return summary == null ? null : summary.toString();
    }

    /**
     * Runs every task due on the paused main looper without moving the clock, which is why the
     * restart task posted with a delay stays pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
