/*
 * Drives the vegetable list and details screens through Robolectric. setUp resets the static
 * singletons and preferences and seeds 0.5 cups under the page date's log key, so tracking asserts
 * an addition to that baseline. Tests reach the details screen by clicking a list row, then build
 * VegetableDetailsActivity from the intent the list started, change spinners and read TextViews by
 * id. Searches poll the adapter count, and layout forces the RecyclerView to create its rows,
 * because rows are read and clicked through getChildAt.
 */
package com.oblanex.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.helpers.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The vegetable calculator: list and search names, choose a vegetable, read its facts for an
 * amount and measure, and track that amount. Expected figures come from the rows of the bundled
 * veggies.sqlite (per 100 g).
 */
@RunWith(RobolectricTestRunner.class)
public class VegetableCalculatorTest {

    private Application app;
    /**
     * The log-preference key for the page date, formatted with the same Keys.logDateFormat the
     * assertions read back.
     */
    private String day;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshInstall();
        // Recreates the prefs singleton for this test's application after freshInstall set it to
        // null, before the static accessors below are used.
        PrefsManager.getInstance(app);
        PrefsManager.getDefaultPrefs().edit().clear().commit();
        day = Keys.logDateFormat.format(MainActivity.getPageDateMillis());
        // With a 0.5 baseline, tracking can be told apart from overwriting: adding 2 cups gives
        // 2.5, not 2.
        PrefsManager.getLogPrefs().edit().putFloat(day, 0.5f).commit();
    }

    @Test
    public void searchChooseAndTrack() throws Exception {
        VegetableListActivity list = Robolectric.buildActivity(VegetableListActivity.class).setup().get();
        RecyclerView names = list.findViewById(R.id.vegetable_list);
        assertEquals(6, names.getAdapter().getItemCount());

        // A device filters on a worker thread, which must leave the shown rows alone until the
        // result reaches the UI thread; Robolectric runs both halves at once, so call the first.
        ReflectionHelpers.callInstanceMethod(((Filterable) names.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "to"));
        // The count is still 6, so running performFiltering on its own does not change the rows
        // already shown.
        assertEquals(6, names.getAdapter().getItemCount());
        search(list, "to", 2);
        // Matching ignores case and accepts a hit anywhere in the name: "to" is found inside
        // "Sweet potato" and at the capitalised start of "Tomatoes".
        assertEquals(List.of("Sweet potato", "Tomatoes"), rowTexts(names));
        search(list, "car", 1);
        // A name with a single vegetable opens the details screen directly; the broccoli test
        // below shows a name that lists its varieties instead.
        names.getChildAt(0).performClick();

        VegetableDetailsActivity details = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Carrots", text(details, R.id.vegetable_name));
        assertEquals("Carrots, raw", text(details, R.id.vegetable_desciption));
        // 41 kcal per 100 g, 1 cup chopped = 128 g
        assertEquals("Calories 52", text(details, R.id.calorie_count));
        // Position 2 is 2 cups, or 256 g, and 41 × 2.56 = 104.96 is shown as 104: calories drop
        // the fraction, as 52.48 became 52 above.
        select(details, R.id.cups_spinner, 2);
        assertEquals("Calories 104", text(details, R.id.calorie_count));

        details.findViewById(R.id.track_button).performClick();
        // Idling runs what the track click posted before the stored log is read.
        shadowOf(Looper.getMainLooper()).idle();

        // 2 cups added to the 0.5 already logged for the page date
        assertEquals(2.5f, app.getSharedPreferences("logData", 0).getFloat(day, 0), 0.001f);
        assertEquals(MainActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aNameWithSeveralVegetablesListsThemFirst() throws Exception {
        VegetableListActivity list = Robolectric.buildActivity(VegetableListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.vegetable_list);
        search(list, "broc", 1);
        rows.getChildAt(0).performClick();
        // The broccoli click expands the list in place instead of starting an activity; layout
        // creates the new rows before they are read.
        layout(rows);

        assertEquals(List.of("Broccoli, raw", "Broccoli, cooked, boiled, drained, without salt"), rowTexts(rows));
        rows.getChildAt(1).performClick();

        VegetableDetailsActivity details = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Broccoli", text(details, R.id.vegetable_name));
        // 35 × 1.56 = 54.6 kcal, shown as 54 because the fraction is dropped.
        assertEquals("Broccoli, cooked, boiled, drained, without salt", text(details, R.id.vegetable_desciption));
        // 35 kcal per 100 g, 1 cup chopped = 156 g
        assertEquals("Calories 54", text(details, R.id.calorie_count));
    }

    @Test
    public void amountsScaleWithServingsAndMeasure() {
        // Gender "1" is the value the welcome screen stores for female, and it sets the daily
        // values behind the percentages below.
        PrefsManager.getDefaultPrefs().edit().putString("gender", "1").commit();
        VegetableDetailsActivity details = open(carrots());

        assertEquals("1Cup", text(details, R.id.serving_size_amount));
        // Percentages round to the nearest whole number, unlike calories: 1068.8 / 700 = 152.7%
        // shows 153, and 409.6 / 4700 = 8.7% shows 9.
        assertEquals("(128g)", text(details, R.id.serving_size_grams));
        // 835 µg vitamin A per 100 g: 1068.8 µg over the 700 µg of a woman of 26
        assertEquals("Vitamin A 153%", text(details, R.id.vitamin_a));
        // 320 mg potassium per 100 g: 409.6 mg over 4700 mg
        assertEquals("9%", text(details, R.id.total_potassium_percent));

        // Fraction position 2 adds a half to the 1 cup: 1½ × 128 = 192 g, and 41 × 1.92 = 78.7
        // kcal shows 78.
        select(details, R.id.fraction_spinner, 2);
        assertEquals("1 ½Cups", text(details, R.id.serving_size_amount));
        assertEquals("(192g)", text(details, R.id.serving_size_grams));
        assertEquals("Calories 78", text(details, R.id.calorie_count));
        assertEquals("Total Carbohydrate 18.4g", text(details, R.id.total_carbs));

        // 1½ medium carrots of 61 g: 91.5 g, 0.71 cup shown as ¾
        select(details, R.id.measure_spinner, 1);
        // The half chosen on the fraction spinner stays after the measure changes. Calories are 41
        // × 0.915 = 37.5, shown as 37.
        assertEquals("¾Cups", text(details, R.id.serving_size_amount));
        assertEquals("(92g)", text(details, R.id.serving_size_grams));
        assertEquals("Calories 37", text(details, R.id.calorie_count));
        assertEquals("Sodium 63mg", text(details, R.id.total_sodium));
        assertEquals("13%", text(details, R.id.total_sodium_percent));
        // Potassium is 320 × 0.915 = 292.8 mg, and 292.8 / 4700 = 6.2% shows 6.
        assertEquals("6%", text(details, R.id.total_potassium_percent));
    }

    @Test
    public void aCommaDecimalLocaleShowsAndTracksTheCups() {
        // Locale.setDefault changes the whole JVM, so the finally block puts US back even when an
        // assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            VegetableDetailsActivity details = open(carrots());
            // 1 medium carrot of 61 g: 0.48 cup, formatted "0,48" here
            select(details, R.id.measure_spinner, 1);
            // The 0.48 cup is shown as its nearest fraction, ½.
            assertEquals("½Cups", text(details, R.id.serving_size_amount));

            details.findViewById(R.id.track_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // 0.5 baseline + 0.48 = 0.98, so the comma-formatted amount is tracked as 0.48.
            assertEquals(0.98f, app.getSharedPreferences("logData", 0).getFloat(day, 0), 0.001f);
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void zeroAmountIsNotTracked() {
        VegetableDetailsActivity details = open(carrots());
        // Position 0 is zero cups.
        select(details, R.id.cups_spinner, 0);

        details.findViewById(R.id.track_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The message is looked up through the decor view, where a snackbar is added. The log
        // keeps its 0.5 baseline, and the screen stays open.
        assertTrue(TestApp.texts(details.getWindow().getDecorView()).contains("Please enter the amount above."));
        assertEquals(0.5f, app.getSharedPreferences("logData", 0).getFloat(day, 0), 0);
        assertFalse(details.isFinishing());
    }

    /**
     * Opens carrots as the second row of the unfiltered list; the layout call is needed first, or
     * getChildAt(1) has no row to click.
     */
    private Intent carrots() {
        VegetableListActivity list = Robolectric.buildActivity(VegetableListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.vegetable_list);
        layout(rows);
        rows.getChildAt(1).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static VegetableDetailsActivity open(Intent intent) {
        VegetableDetailsActivity details = Robolectric.buildActivity(VegetableDetailsActivity.class, intent).setup().get();
        // Idles so the values the details screen sets when it starts are in place before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection callback run, so the recalculated texts can be read
        // right after the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types into the search field and waits for the adapter's Filter, which runs on its own thread.
     */
    private static void search(Activity list, String text, int expected) throws InterruptedException {
        ((EditText) list.findViewById(R.id.search_field)).setText(text);
        RecyclerView rows = list.findViewById(R.id.vegetable_list);
        // Polls for up to 250 × 20 ms, about 5 s, idling each time so the published filter result
        // reaches the adapter. If the count never matches, the loop just ends and later assertions
        // fail.
        for (int i = 0; i < 250 && rows.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(rows);
    }

    /**
     * RecyclerView creates row views only when laid out; a fixed 480×800 size gives it room for
     * the rows the tests read.
     */
    private static void layout(RecyclerView rows) {
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
    }

    private static List<String> rowTexts(RecyclerView rows) {
        // Only the children laid out within the 800-pixel height are read, not every item of the
        // adapter.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
