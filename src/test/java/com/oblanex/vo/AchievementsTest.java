/*
 * Drives MainActivity under Robolectric to check that tracking completes the Key to Change
 * challenge and posts exactly one notification on the app's channel. It also checks that the first
 * Achievements row then shows its own thumb, and that the detail screen shows the completion date
 * for a completed row and the locked layout for a locked one. Before each test the install is
 * reset, every challenge object from Challenges is marked incomplete, and the challenge start is
 * set to now. A second test checks that the show_details extras make MainActivity open
 * AchievementDetailActivity for the named achievement.
 */
package com.oblanex.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.achievements.Challenges;
import com.oblanex.library.helpers.LogKeys;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.adapters.AchievementsViewHolder;
import com.oblanex.vo.helpers.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The achievement job through MainActivity: track on the Date tab, the challenge completes, its
 * notification is posted once, and the Achievements tab and the detail screen show it.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void freshInstall() throws Exception {
        TestApp.freshInstall();
        for (Object challenge : Challenges.getChallenges().values()) {
            ((Achievement) challenge).setCompleted(false);
        }
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PrefsManager.getInstance(context);
        // The challenge period starts now, so the cup tracked today counts toward it.
        PrefsManager.getPagePrefs().edit().putLong(LogKeys.challengeStartDate, System.currentTimeMillis()).commit();
    }

    @Test
    public void trackingCompletesKeyToChangeAndNotifiesOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        // Runs the tab and fragment setup posted during creation.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.achievements_recycler);
        // All 18 achievements start locked.
        assertEquals(18, list.getAdapter().getItemCount());
        for (int i = 0; i < 18; i++) {
            assertEquals(R.drawable.lockedthumb, thumbAt(list, i));
        }

        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 0 holds the tracking controls; tracking one cup is enough for the first challenge.
        track(activity, 1);

        // Completion is stored as a time in the challenge preferences under the challenge key.
        assertTrue(PrefsManager.getChallengePrefs().getLong("key_to_change", 0) > 0);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(Keys.NOTIFICATION_CHANNEL, posted.get(0).getChannelId());
        assertEquals("You unlocked the Key to Change challenge!", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clearing posted notifications and then tracking again checks that an already completed
        // challenge posts nothing more.
        notifications.cancelAll();
        track(activity, 2);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again because switching tabs may rebuild the view.
        list = activity.findViewById(R.id.achievements_recycler);
        assertEquals(R.drawable.keytochangethumb, thumbAt(list, 0));
        assertEquals(R.drawable.lockedthumb, thumbAt(list, 1));
        AchievementsViewHolder.ViewHolder first = (AchievementsViewHolder.ViewHolder) list.findViewHolderForAdapterPosition(0);
        AchievementsViewHolder.ViewHolder second = (AchievementsViewHolder.ViewHolder) list.findViewHolderForAdapterPosition(1);

        first.container.performClick();
        // Under Robolectric the click only records the started intent, so the detail screen is
        // built from it by hand.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        AchievementDetailActivity screen = Robolectric.buildActivity(AchievementDetailActivity.class, detail).setup().get();
        String completedOn = ((TextView) screen.findViewById(R.id.achievement_unlocked)).getText().toString();
        assertTrue(completedOn, completedOn.startsWith("Completed on"));
        // Completion happened during this test, so the text ends with today's date in the page
        // format.
        assertTrue(completedOn, completedOn.endsWith(Keys.pageDateFormat.format(System.currentTimeMillis())));
        assertEquals(View.GONE, screen.findViewById(R.id.locked_layout).getVisibility());

        second.container.performClick();
        screen = Robolectric.buildActivity(AchievementDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A locked achievement hides the completion line and shows the locked layout instead.
        assertEquals(View.GONE, screen.findViewById(R.id.unlocked_on).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.locked_layout).getVisibility());
    }

    @Test
    public void detailsExtrasOpenTheAchievement() {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("show_details", true)
                .putExtra("active_achievement", "key_to_change");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // MainActivity starts the detail screen during setup, carrying the achievement key from
        // the extras.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AchievementDetailActivity.class.getName(), detail.getComponent().getClassName());
        AchievementDetailActivity screen = Robolectric.buildActivity(AchievementDetailActivity.class, detail).setup().get();
        assertEquals("Key to Change", ((TextView) screen.findViewById(R.id.achievement_title)).getText().toString());
        assertEquals("Key to Change", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Tracks the cups on the Date tab, then lets the challenge tasks and their broadcast finish.
     */
    private static void track(MainActivity activity, int cups) throws Exception {
        ((Spinner) activity.findViewById(R.id.cups_whole)).setSelection(cups);
        activity.findViewById(R.id.update_button).performClick();
        // Each of the four rounds queues a no-op on AsyncTask's serial executor and waits for it,
        // so every task queued earlier has run. The round then idles the main looper to deliver
        // their results, which may queue further tasks for the next round.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int thumbAt(RecyclerView list, int position) {
        // Scrolling the row into view and idling makes the list bind a holder for it; the resource
        // id the thumb's drawable was created from is then returned.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        AchievementsViewHolder.ViewHolder row = (AchievementsViewHolder.ViewHolder) list.findViewHolderForAdapterPosition(position);
        return shadowOf(row.thumb.getDrawable()).getCreatedFromResId();
    }
}
