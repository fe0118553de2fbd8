package com.oblanex.vo.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.vo.TestApp;
import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.achievements.Challenges;
import com.oblanex.library.helpers.LogKeys;
import com.oblanex.library.helpers.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The completion rules, grouped by kind: a run of goal days, a count of goal days in a window,
 * and a goal day after a span since the start. The goal is 3 cups.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    private static final float GOAL = 3;
    private SharedPreferences logs;

    @Before
    public void freshInstall() throws Exception {
        TestApp.freshInstall();
        PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        PrefsManager.getDefaultPrefs().edit().putFloat("goal", GOAL).commit();
        logs = PrefsManager.getLogPrefs();
    }

    @Test
    public void completionIsReadBackUnderTheKeyItIsStoredUnder() {
        // UpdateChallenges reads a completion by registry key; Achievement.complete stores it
        // under getLogKey(). A mismatch completes the challenge again on every track.
        for (Object key : Challenges.getKeys()) {
            assertEquals(key, ((Achievement) Challenges.getChallenges().get(key)).getLogKey());
        }
    }

    @Test
    public void arraysOfEachChallengeAreReadBackFromAParcel() throws Exception {
        for (Object challenge : Challenges.getChallenges().values()) {
            Parcel parcel = Parcel.obtain();
            parcel.writeTypedArray(new Achievement[]{(Achievement) challenge, (Achievement) challenge}, 0);
            parcel.setDataPosition(0);
            Object[] read = parcel.createTypedArray(
                    (Parcelable.Creator<?>) challenge.getClass().getField("CREATOR").get(null));
            assertEquals(challenge.getClass().getSimpleName(), 2, read.length);
            assertEquals(challenge, read[1]);
            parcel.recycle();
        }
    }

    @Test
    public void runOfGoalDays() {
        long start = daysAgo(30);
        // Two runs of four goal days, broken by a day logged below the goal.
        log(start, GOAL, 0, 1, 2, 3, 5, 6, 7, 8);
        log(start, GOAL - 1, 4);
        assertFalse(new FoodForThought().checkForComplete(start));
        log(start, GOAL, 9);
        assertTrue(new FoodForThought().checkForComplete(start));

        start = daysAgo(30);
        logs.edit().clear().commit();
        // Two goal days with no miss before them do not count.
        log(start, GOAL, 0, 1);
        assertFalse(new BackOnTrack().checkForComplete(start));
        // Day 2 has no log, so it is missed.
        log(start, GOAL, 3, 4);
        assertTrue(new BackOnTrack().checkForComplete(start));
    }

    @Test
    public void countOfGoalDaysInTheFirst21() {
        long start = daysAgo(30);
        // 17 goal days in the first 21, and a goal day after them.
        log(start, GOAL, 0, 1, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 19, 20, 22);
        assertTrue(new Jackpot().checkForComplete(start));
        assertFalse(new Spicy().checkForComplete(start));
        log(start, GOAL, 18);
        assertTrue(new Spicy().checkForComplete(start));
    }

    @Test
    public void goalDayAfterASpan() {
        long start = daysAgo(40);
        log(start, GOAL, 10);
        assertFalse(new GreenThumb().checkForComplete(start));
        log(start, GOAL, 35);
        assertTrue(new GreenThumb().checkForComplete(start));
        // Not yet three months since the start.
        assertFalse(new OutOfYourGourd().checkForComplete(start));

        start = daysAgo(80);
        // Healthy Habit needs any amount tracked after nine weeks.
        log(start, GOAL - 2, 70);
        assertTrue(new HealthyHabit().checkForComplete(start));
    }

    private static long daysAgo(int days) {
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    private void log(long start, float amount, int... days) {
        SharedPreferences.Editor editor = logs.edit();
        for (int day : days) {
            editor.putFloat(LogKeys.logDateFormat.format(start + TimeUnit.DAYS.toMillis(day)), amount);
        }
        editor.commit();
    }
}
