/*
 * Walks the three onboarding pages by clicking the next button, idling the main looper after each
 * click so page changes, toasts and saved preferences are in place. An empty or out-of-range age
 * keeps the pager on page 1 with a toast. Finishing stores the answers in the default preferences,
 * marks the first launch done in "Prefs" and starts LoadingActivity, which then starts
 * MainActivity. A second test calls Utils.getGoal directly across age, exercise and gender.
 */
package com.oblanex.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.oblanex.vo.helpers.Keys.ExerciseAmount;
import com.oblanex.vo.helpers.Keys.Gender;
import com.oblanex.vo.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.freshInstall();
    }

    @Test
    public void onboardingStoresTheAnswersAndOpensTheApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);

        ((RadioButton) welcome.findViewById(R.id.gender_female)).performClick();
        next(welcome);
        assertEquals(1, pager.getCurrentItem());

        next(welcome);
        // An empty age field blocks the move with a toast.
        assertEquals("Please enter your age before continuing.", ShadowToast.getTextOfLatestToast());
        EditText age = welcome.findViewById(R.id.age_input);
        // An age of 120 is refused just like an empty field.
        age.setText("120");
        // The reset makes the next assertion prove that a new toast appeared for 120, rather than
        // reading the earlier one.
        ShadowToast.reset();
        next(welcome);
        assertEquals("Please enter your age before continuing.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());

        age.setText("30");
        next(welcome);
        assertEquals(2, pager.getCurrentItem());
        ((RadioButton) welcome.findViewById(R.id.exercise_lt_60)).performClick();
        next(welcome);

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(welcome);
        // The answers are stored as strings: female as "1" and the under-60-minutes exercise
        // choice as "2". The goal is stored as a float, 2.5 cups here.
        assertEquals("1", defaults.getString("gender", null));
        assertEquals("30", defaults.getString("age", null));
        assertEquals("2", defaults.getString("exercise_amount", null));
        assertEquals(2.5f, defaults.getFloat("goal", 0), 0);
        SharedPreferences page = welcome.getSharedPreferences("Prefs", 0);
        assertFalse(page.getBoolean("is_first_launch", true));
        // start_date holds the current time at the end of onboarding, so only its being positive
        // is checked.
        assertTrue(page.getLong("start_date", 0) > 0);
        assertTrue(welcome.isFinishing());

        // The loading screen finds no connect id, so it syncs nothing and opens the main screen.
        Intent loading = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        Intent main = shadowOf(loadingActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // A second launch skips the slides.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The is_first_launch flag written above sends a new WelcomeActivity straight to
        // LoadingActivity.
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goalFollowsAgeExerciseAndGender() {
        // Each line fixes one age, exercise level and gender, so a changed threshold fails a
        // single line. For example, 30 gives 2.5 for a woman and 3.5 for a man with more exercise.
        assertEquals(1f, Utils.getGoal(3, ExerciseAmount.LT30, Gender.FEMALE), 0);
        assertEquals(3.5f, Utils.getGoal(19, ExerciseAmount.LT30, Gender.MALE), 0);
        assertEquals(2.5f, Utils.getGoal(30, ExerciseAmount.LT30, Gender.FEMALE), 0);
        assertEquals(2.0f, Utils.getGoal(60, ExerciseAmount.LT30, Gender.NONE), 0);
        assertEquals(3.5f, Utils.getGoal(30, ExerciseAmount.LT60, Gender.MALE), 0);
        assertEquals(3f, Utils.getGoal(20, ExerciseAmount.LT60, Gender.FEMALE), 0);
        assertEquals(4.0f, Utils.getGoal(30, ExerciseAmount.GT60, Gender.MALE), 0);
        assertEquals(2.5f, Utils.getGoal(70, ExerciseAmount.GT60, Gender.FEMALE), 0);
    }

    private static void next(WelcomeActivity welcome) {
        welcome.findViewById(R.id.btn_next).performClick();
        // Page changes and toasts are posted, so the looper is idled after each click.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
