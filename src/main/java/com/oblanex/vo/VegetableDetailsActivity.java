/*
 * Shows one vegetable's nutrition scaled to a serving the user picks with three spinners, and can
 * record that serving as intake. onCreate binds the views and wires the listeners. It then loads
 * the vegetable, either from a passed Vegetable or from the first database match for a passed
 * VegetableName. The load fills the weights list and the per-nutrient fields that every later
 * recalculation reads. Each spinner change updates numberOfCups or fraction, then calls
 * updateCupAmount, which converts the serving to cups and calls updateNutritionAmounts. The track
 * button converts the serving the same way and hands the cup count to trackInput, which logs it
 * and returns to MainActivity.
 */
package com.oblanex.vo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblanex.library.achievements.Challenges;
import com.oblanex.library.achievements.tasks.UpdateChallenges;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.helpers.DBHelper;
import com.oblanex.vo.helpers.DailyValues;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;
import com.oblanex.vo.helpers.Vegetable;
import com.oblanex.vo.helpers.VegetableColumns.NutritionDefinitions;
import com.oblanex.vo.helpers.VegetableName;
import com.oblanex.vo.helpers.VegetableNutritionInfo;
import com.oblanex.vo.helpers.VegetableWeight;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class VegetableDetailsActivity extends AppCompatActivity {

    /**
     * Name record shown as the title; it comes from the extras, or loadFromBaseVegetable looks it
     * up by the vegetable's name id when none was passed.
     */
    private VegetableName simpleVeggie;
    /**
     * Supplies the grams in one cup and the id used to load nutrition and weights; when the extras
     * carry none, loadFromSimpleVegetable sets it before anything reads it.
     */
    private Vegetable baseVegetable;
    /**
     * Whole part of the serving, parsed from the text of the wholeSpinner item; it stays 1 until
     * that spinner reports a selection.
     */
    private int numberOfCups = 1;
    /**
     * Fractional part of the serving, read from the fraction values array at the fractionSpinner's
     * position; every nutrient is scaled by numberOfCups + fraction.
     */
    private float fraction = 0;

    /**
     * Gender and age are read from preferences once in onCreate and select the daily values used
     * for the vitamin, calcium and iron percentages.
     */
    private Keys.Gender gender;
    private int age;
    private SharedPreferences prefs;

    TextView nameTitle;
    TextView description;

    TextView servingSizeCups;
    TextView servingSizeGrams;

    TextView calories;
    TextView caloriesFromFat;
    TextView fat;
    TextView fatPercent;
    TextView satFat;
    TextView satFatPercent;
    TextView transFat;
    TextView cholesterol;
    TextView cholesterolPercent;
    TextView sodium;
    TextView sodiumPercent;
    TextView potassium;
    TextView potassiumPercent;
    TextView carbs;
    TextView carbsPercent;
    TextView fiber;
    TextView sugars;
    TextView protein;

    TextView vitA;
    TextView vitC;
    TextView vitD;
    TextView vitE;
    TextView calcium;
    TextView iron;

    TextView cupsAmount;

    Button track;

    TextView fiberPercent;
    TextView proteinPercent;

    /**
     * Nutrient rows for baseVegetable's id, read once during the load to fill the value fields
     * below.
     */
    ArrayList<VegetableNutritionInfo> nutritionInfos;
    /**
     * Measures in the same order as the measureSpinner adapter, so the spinner's selected position
     * indexes straight into this list.
     */
    ArrayList<VegetableWeight> weights;

    Spinner wholeSpinner;
    Spinner fractionSpinner;
    Spinner measureSpinner;

    DBHelper helper;

    /**
     * updateNutritionAmounts multiplies these by the measure's grams over 100, so each value is
     * treated as the amount in 100 grams; the unit strings are stored beside their values.
     */
    float proteinValue;
    String proteinUnits;
    float fatValue;
    String fatUnits;
    float carbValue;
    String carbUnits;
    float caloriesValue;
    String caloriesUnits;
    float sugarValue;
    String sugarUnits;
    float fiberValue;
    String fiberUnits;
    float calciumAmount;
    String calciumUnits;
    float ironValue;
    String ironUnit;
    float potassiumValue;
    String potassiumUnit;
    float sodiumValue;
    String sodiumUnit;
    float vitaminA;
    float vitaminC;
    float vitaminE;
    float vitaminD;
    float cholesterolValue;
    String cholesterolUnit;
    float transFatValue;
    float satFatValue;
    String satFatUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vegetable_details);

        // Without extras there is nothing to load, so the activity closes with the slide
        // animation, and the return keeps the code below from using absent data.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return;
        }

        // Database helper shared by both load paths and the name lookup.
        helper = DBHelper.getDB(this);
        prefs = PrefsManager.getDefaultPrefs();
        // Either extra may be missing; the check near the end of onCreate picks the load path from
        // which one is present.
        simpleVeggie = extras.getParcelable("vegetable_name");
        baseVegetable = extras.getParcelable("vegetable");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if(actionBar!= null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Calculator");
        }


        // Gender is stored as a numeric string, so it is parsed before mapping; a non-numeric
        // value would make Integer.parseInt throw. Age falls back to "26" when unset.
        gender = Keys.Gender.getGender(Integer.parseInt(prefs.getString("gender", "0")));
        age = Integer.parseInt(prefs.getString("age", "26"));

        nameTitle = (TextView) findViewById(R.id.vegetable_name);
        description = (TextView) findViewById(R.id.vegetable_desciption);

        servingSizeCups = (TextView) findViewById(R.id.serving_size_cups);
        servingSizeGrams = (TextView) findViewById(R.id.serving_size_grams);

        calories = (TextView) findViewById(R.id.calorie_count);
        caloriesFromFat = (TextView) findViewById(R.id.calories_from_fat);
        fat = (TextView) findViewById(R.id.total_fat);
        fatPercent = (TextView) findViewById(R.id.total_fat_percent);
        satFat = (TextView) findViewById(R.id.total_sat_fat);
        satFatPercent = (TextView) findViewById(R.id.total_sat_fat_percent);
        transFat = (TextView) findViewById(R.id.total_trans_fat);
        cholesterol = (TextView) findViewById(R.id.total_cholesterol);
        cholesterolPercent = (TextView) findViewById(R.id.total_cholesterol_percent);
        sodium = (TextView) findViewById(R.id.total_sodium);
        sodiumPercent = (TextView) findViewById(R.id.total_sodium_percent);
        potassium = (TextView) findViewById(R.id.total_potassium);
        potassiumPercent = (TextView) findViewById(R.id.total_potassium_percent);
        carbs = (TextView) findViewById(R.id.total_carbs);
        carbsPercent = (TextView) findViewById(R.id.total_carbs_percent);
        fiber = (TextView) findViewById(R.id.total_dietary_fiber);
        sugars = (TextView) findViewById(R.id.total_sugar);
        protein = (TextView) findViewById(R.id.total_protein);

        vitA = (TextView) findViewById(R.id.vitamin_a);
        vitC = (TextView) findViewById(R.id.vitamin_c);
        vitD = (TextView) findViewById(R.id.vitamin_d);
        vitE = (TextView) findViewById(R.id.vitamin_e);
        calcium = (TextView) findViewById(R.id.calcium);
        iron = (TextView) findViewById(R.id.iron);

        cupsAmount = (TextView) findViewById(R.id.serving_size_amount);

        track = (Button) findViewById(R.id.track_button);

        fiberPercent = (TextView) findViewById(R.id.total_detary_fiber_percent);
        proteinPercent = (TextView) findViewById(R.id.total_protein_percent);

        wholeSpinner = (Spinner) findViewById(R.id.cups_spinner);
        fractionSpinner = (Spinner) findViewById(R.id.fraction_spinner);
        measureSpinner = (Spinner) findViewById(R.id.measure_spinner);


        // The values array is indexed by the spinner position, so it needs an entry for every
        // position the fraction spinner offers, each parseable as a float.
        fractionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fraction = Float.valueOf(getResources().getStringArray(R.array.measure_cups_fraction_values)
                        [fractionSpinner.getSelectedItemPosition()]);
                updateCupAmount();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        wholeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each whole-spinner entry must be integer text, or parseInt throws.
                numberOfCups = Integer.parseInt(wholeSpinner.getSelectedItem().toString());
                updateCupAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        measureSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the chosen measure changed, so the current whole and fraction are reused
                // and the selected weight is read again from its position.
                updateCupAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs weights to be loaded; the cup count is computed as in updateCupAmount so
                // that the tracked amount matches the one displayed.
                VegetableWeight w = weights.get(measureSpinner.getSelectedItemPosition());
                //number of cups in the selected serving: grams of the chosen measure
                //scaled by its amount, divided by the grams in one cup
                float cups = (1.0f * (numberOfCups + fraction) * w.getGm_weight()) /
                        w.getAmount() / baseVegetable.getGrams_in_cup();
                // Rounding to two decimals keeps the tracked fraction to at most two places, and
                // formatting with a decimal point lets the value parse back in any locale.
                cups = Float.valueOf((new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(cups));

                // Splits the cup count, e.g. 2.25 cups gives whole 2 and a fractional part of
                // about 0.25.
                int whole = (int) Math.floor(cups);
                float fracUnit = cups % 1;

                // A serving that rounds to 0 cups is not tracked; a snackbar asks for an amount
                // instead.
                if(!(whole == 0 && fracUnit == 0)) {
                    trackInput(whole, fracUnit);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Please enter the amount above.",
                            Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // A passed Vegetable is used directly; otherwise the name is looked up, and that path may
        // close the activity when nothing matches.
        if(baseVegetable != null) {
            loadFromBaseVegetable();
        } else {
            loadFromSimpleVegetable();
        }

        // The spinner listeners read weights and baseVegetable, so the first selection comes
        // after the load has set both (some hosts call the listener at once).
        wholeSpinner.setSelection(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same slide animation as back.
        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes with the slide animation instead of the default transition.
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Refreshes the cup label and then every nutrient. Example: 1 whole plus 0.5, a measure of 150
     * g for amount 1, and 100 g per cup give 1.5 × 150 / 1 / 100 = 2.25 cups.
     */
    private void updateCupAmount() {
        VegetableWeight w = weights.get(measureSpinner.getSelectedItemPosition());
        //number of cups in the selected serving: grams of the chosen measure
        //scaled by its amount, divided by the grams in one cup
        float cups = (1.0f * (numberOfCups + fraction) * w.getGm_weight()) /
                w.getAmount() / baseVegetable.getGrams_in_cup();
        // The value is rounded to two decimals before it is split, so the fractional part passed
        // on has at most two places. It is written with a decimal point in any locale, so that it
        // parses back.
        cups = Float.valueOf((new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(cups));
        // floor and the remainder split the rounded cup count into the whole and fractional parts
        // that Utils.getDisplayString formats.
        int whole = (int) Math.floor(cups);
        float fracUnit = cups % 1;
        String cupString = Utils.getDisplayString(this, whole, fracUnit);

        // Plural when there is more than one whole cup or any fraction: 1.25 reads "Cups", exactly
        // 1 reads "Cup", and so does 0.
        cupString += whole > 1 || (fracUnit > 0) ? "Cups" : "Cup";
        cupsAmount.setText(cupString);
        // Nutrient figures are refreshed every time the cup label is, so each spinner change
        // updates both.
        updateNutritionAmounts();
    }

    /**
     * Each amount is value × (measure grams / 100) × (numberOfCups + fraction). The scaling uses
     * the measure's grams directly, not the cup count. Example: fat 0.4 per 100 g, a 150 g measure
     * and 1.5 servings give 0.4 × 1.5 × 1.5 = 0.9.
     */
    private void updateNutritionAmounts() {
        VegetableWeight w = weights.get(measureSpinner.getSelectedItemPosition());
        float multiplier = w.getGm_weight() / 100;
        // Calories are floored to a whole number before formatting.
        calories.setText(getResources().getString(R.string.calories_with_num,
                (int) Math.floor(caloriesValue*multiplier*(numberOfCups+fraction))));

        fat.setText(getResources().getString(R.string.total_fat_with_num, fatValue*multiplier*(numberOfCups+fraction)));
        carbs.setText(getResources().getString(R.string.total_carbs_with_num, carbValue*multiplier*(numberOfCups+fraction)));
        protein.setText(getResources().getString(R.string.protein_with_num, proteinValue*multiplier*(numberOfCups+fraction)));

        // Computed from the per-100 g fat and calorie values alone, so the figure is a ratio that
        // does not move with the serving size. Example: 1 g fat and 30 calories give 9 / 30 × 100
        // = 30, floored.
        caloriesFromFat.setText(getResources().getString(R.string.calories_from_far_with_num, (int) Math.floor(fatValue*9/caloriesValue*100)));
        satFat.setText(getResources().getString(R.string.sat_fat_with_num, satFatValue*multiplier*(numberOfCups+fraction)));
        // A zero sugar value shows the literal "0g" instead of going through the formatted string.
        if(sugarValue == 0) {
            sugars.setText("0g");
        } else {
            sugars.setText(getResources().getString(R.string.sugars_with_num,
                    sugarValue * multiplier * (numberOfCups + fraction)));
        }
        fiber.setText(getResources().getString(R.string.dietary_fiber_with_num, fiberValue*multiplier*(numberOfCups+fraction)));
        // Cholesterol and trans fat are rounded to whole numbers for display.
        cholesterol.setText(getResources().getString(R.string.cholesterol_with_num,
                Math.round(cholesterolValue*multiplier*(numberOfCups+fraction))));
        sodium.setText(getResources().getString(R.string.sodium_with_num, sodiumValue * multiplier*(numberOfCups+fraction)));
        potassium.setText(getResources().getString(R.string.potassium_with_num, potassiumValue * multiplier*(numberOfCups+fraction)));
        transFat.setText(getResources().getString(R.string.trans_fat_with_num, Math.round(transFatValue*multiplier*(numberOfCups+fraction))));


        // Percent of daily value is the scaled amount × 100 divided by a fixed Keys constant, then
        // rounded to a whole percent.
        float percent = (fatValue*multiplier*(numberOfCups+fraction)*100)/Keys.FAT_DV;
        fatPercent.setText(String.valueOf(Math.round(percent)) + "%");

        percent = (satFatValue*multiplier*(numberOfCups+fraction)*100)/Keys.SAT_FAT_DV;
        satFatPercent.setText(String.valueOf(Math.round(percent)) + "%");

        // The cholesterol percent starts from the rounded amount, so it agrees with the figure
        // shown above it.
        percent = Math.round(cholesterolValue*multiplier*(numberOfCups+fraction))/(float) Keys.CHOL_DV*100;
        cholesterolPercent.setText(String.valueOf(Math.round(percent)) + "%");

        percent = (sodiumValue*multiplier*(numberOfCups+fraction)*100)/Keys.SODIUM_DV;
        sodiumPercent.setText(String.valueOf(Math.round(percent)) + "%");

        percent = (potassiumValue*multiplier*(numberOfCups+fraction)*100)/Keys.POTASSIUM_DV;
        potassiumPercent.setText(String.valueOf(Math.round(percent)) + "%");

        percent = (carbValue*multiplier*(numberOfCups+fraction)*100)/Keys.CARBS_DV;
        carbsPercent.setText(String.valueOf(Math.round(percent)) + "%");

        percent = (fiberValue*multiplier*(numberOfCups+fraction)*100)/Keys.FIBER_DV;
        fiberPercent.setText(String.valueOf(Math.round(percent)) + "%");

        percent = (proteinValue*multiplier*(numberOfCups+fraction)*100)/Keys.PROTEIN_DV;
        proteinPercent.setText(String.valueOf(Math.round(percent)) + "%");

        // Vitamins and minerals take their daily value from DailyValues by gender and age instead
        // of a fixed constant; the float nutrient keeps the division from truncating.
        int fullDailyValue = DailyValues.getVitaminA(gender, age);
        percent = vitaminA*100*multiplier*(numberOfCups+fraction)/fullDailyValue;
        vitA.setText(getResources().getString(R.string.vit_a_with_num, Math.round(percent)));

        fullDailyValue = DailyValues.getVitaminC(gender, age);
        percent = vitaminC*100*multiplier*(numberOfCups+fraction)/fullDailyValue;
        vitC.setText(getResources().getString(R.string.vit_c_with_num, Math.round(percent)));

        fullDailyValue = DailyValues.getVitaminD(gender, age);
        percent = vitaminD * 100 * multiplier*(numberOfCups+fraction)/ fullDailyValue;
        vitD.setText(getResources().getString(R.string.vit_d_with_num, Math.round(percent)));

        fullDailyValue = DailyValues.getVitaminE(gender, age);
        percent = vitaminE*100*multiplier*(numberOfCups+fraction)/ fullDailyValue;
        vitE.setText(getResources().getString(R.string.vit_e_with_num, Math.round(percent)));

        fullDailyValue = DailyValues.getCalcium(gender, age);
        percent = (100* calciumAmount*multiplier*(numberOfCups+fraction))/fullDailyValue;
        calcium.setText(getResources().getString(R.string.calcium_with_num, Math.round(percent)));

        fullDailyValue = DailyValues.getIron(gender, age);
        percent = (100*ironValue*multiplier*(numberOfCups+fraction))/fullDailyValue;
        iron.setText(getResources().getString(R.string.iron_with_num, Math.round(percent)));


        // The serving count is rounded to the nearest whole number before the measure text is
        // appended, e.g. 1.5 servings shows as 2.
        String amount = String.valueOf(Math.round((numberOfCups+fraction))) + w.getMsre_description();
        servingSizeCups.setText(amount);

        // Gram total is the selected measure's grams times the serving count.
        servingSizeGrams.setText(getResources().getString(R.string.serving_size_grams,
                w.getGm_weight()*(numberOfCups+fraction)));

    }

    /**
     * Uses the first vegetable found for the name; an empty result leaves nothing to show, so the
     * activity closes.
     */
    private void loadFromSimpleVegetable() {
        ArrayList<Vegetable> vegetables = helper.getVegetablesFromName(simpleVeggie);

        if(vegetables.size() > 0) {
            baseVegetable = vegetables.get(0);
            loadFromBaseVegetable();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Fills the title and description, loads nutrition and weights for baseVegetable, and builds
     * the measure spinner from the weights in their list order. It must run before any spinner
     * listener reads weights.
     */
    private void loadFromBaseVegetable() {
        if(simpleVeggie == null) {
            simpleVeggie = helper.getVegetableName(baseVegetable.getName_id());
        }

        nameTitle.setText(simpleVeggie.getName());
        description.setText(baseVegetable.getLong_description());

        nutritionInfos = helper.getVegetableNutrition(baseVegetable.getId());
        weights = helper.getVegetableWeights(baseVegetable);

        ArrayList<String> sizes = new ArrayList<>();
        for(VegetableWeight w : weights) {
            sizes.add(w.getMsre_description());
        }

        // The adapter items follow the weights order, which keeps spinner positions aligned with
        // list indexes.
        ArrayAdapter<String> weightsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sizes);
        measureSpinner.setAdapter(weightsAdapter);

        // Ids not listed here leave their field unchanged, which is 0 unless an earlier load set
        // it. When both VITAMIN_A_IU and VITAMIN_A_RAE appear, whichever comes later in
        // nutritionInfos sets vitaminA.
        for(VegetableNutritionInfo info : nutritionInfos) {
            // Each known nutrient id copies its value, and for some ids its units, into the
            // matching field.
            switch (info.getId()) {
                case NutritionDefinitions.PROTEIN:
                    proteinValue = info.getValue();
                    proteinUnits = info.getUnits();
                    break;
                case NutritionDefinitions.FAT:
                    fatValue = info.getValue();
                    fatUnits = info.getUnits();
                    break;
                case NutritionDefinitions.CARBS:
                    carbValue = info.getValue();
                    carbUnits = info.getUnits();
                    break;
                case NutritionDefinitions.CALORIES:
                    caloriesValue = info.getValue();
                    caloriesUnits = info.getUnits();
                    break;
                case NutritionDefinitions.SUGAR:
                    sugarValue = info.getValue();
                    sugarUnits = info.getUnits();
                    break;
                case NutritionDefinitions.FIBER:
                    fiberValue = info.getValue();
                    fatUnits = info.getUnits();
                    break;
                case NutritionDefinitions.CALCIUM:
                    calciumAmount = info.getValue();
                    break;
                case NutritionDefinitions.IRON:
                    ironValue = info.getValue();
                    break;
                case NutritionDefinitions.POTASSIUM:
                    potassiumValue = info.getValue();
                    break;
                case NutritionDefinitions.SODIUM:
                    sodiumValue = info.getValue();
                    break;
                case NutritionDefinitions.VITAMIN_A_IU:
                    vitaminA = info.getValue() / 20f; //IU for vitamin A
                    break;
                case NutritionDefinitions.VITAMIN_A_RAE:
                    vitaminA = info.getValue();
                    break;
                case NutritionDefinitions.VITAMIN_E_ALPHA:
                    vitaminE  = info.getValue();
                    break;
                case NutritionDefinitions.VITAMIN_D_COMBINED:
                    vitaminD = info.getValue();
                    break;
                case NutritionDefinitions.VITAMIN_C:
                    vitaminC = info.getValue();
                    break;
                case NutritionDefinitions.CHOLESTEROL:
                    cholesterolValue = info.getValue();
                    cholesterolUnit = info.getUnits();
                    break;
                case NutritionDefinitions.TRANS_FAT:
                    transFatValue = info.getValue();
                    break;
                case NutritionDefinitions.SAT_FAT:
                    satFatValue = info.getValue();
                    satFatUnits = info.getUnits();
                    break;
            }
        }
    }

    /**
     * Records the amount through Utils.trackIntake, then runs UpdateChallenges over the current
     * challenges. It then opens MainActivity and finishes this screen.
     */
    public void trackInput(int whole, float decimal)
    {
        Utils.trackIntake(getApplicationContext(), whole, decimal, true);
        new UpdateChallenges(getApplicationContext()).execute(Challenges.getChallenges());

        Intent i = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, when MainActivity is already in the task, the activities above it are
        // closed and it is brought to the front.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
