/*
 * Runs a three-slide first-launch questionnaire that collects gender, age and weekly exercise
 * amount, then saves them and opens the loading screen. A ViewPager shows the slides from the
 * layouts array, and the adapter wires each slide's inputs to listeners. The listeners write the
 * choices into the activity's fields. The Next button and the keyboard's next action check the
 * current slide with pageIsFilledOut before moving on. On the last slide saveAllInfo checks every
 * answer again, stores them with a computed goal in shared preferences, clears the first-launch
 * flag and hands off to launchHomeScreen.
 */
package com.oblanex.vo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Keys.ExerciseAmount;
import com.oblanex.vo.helpers.Keys.Gender;
import com.oblanex.vo.helpers.Utils;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    MyViewPagerAdapter adapter;
    private LinearLayout dotsLayout;
    TextView[] dots;
    /**
     * Slide layout ids in display order. Its length drives the page count, the number of dots and
     * the test for the last page.
     */
    private int[] layouts;
    private Button btnNext;
    private PrefsManager prefsManager;
    /**
     * Set only when the adapter inflates slide 1, so getAge depends on that slide having been
     * created.
     */
    private EditText age;
    /**
     * Message for the last failed age check, set by pageIsFilledOut and shown by the keyboard
     * listener.
     */
    private CharSequence ageError;
    private TextView buildNum;

    public static final CharSequence NO_AGE_SELECTION = "You must input your current age.";
    public static final CharSequence NO_GENDER_SELECTION = "You must either select a gender option.";
    public static final CharSequence NO_EXERCISE_SELECTION = "You must select your current exercise amount.";
    public static final CharSequence AGE_TOO_HIGH = "Max age is 99";

    /**
     * Starts as MALE, as exerciseAmount starts as LT30, so slides 0 and 2 pass their checks even
     * if no radio button is ever touched.
     */
    private Gender selectedGender = Gender.MALE;
    private ExerciseAmount exerciseAmount = ExerciseAmount.LT30;

    /**
     * Handles the Next/Done button. It validates only the visible slide, except on the last one,
     * where saveAllInfo revalidates everything before leaving.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int page = viewPager.getCurrentItem();

            // Index 2 is the last of the three slides, where the button reads as done.
            if (page == 2) {
                if (saveAllInfo()) {
                    launchHomeScreen();
                }

            } else {
                if (pageIsFilledOut(page)) {
                    goToNextPage();

                } else {
                    String toastMessage;
                    // Slide 1 is the only slide with a text field, so it gets its own prompt. The
                    // other slides share the generic prompt.
                    if (page == 1) {
                        toastMessage = "Please enter your age before continuing.";
                    } else {
                        toastMessage = "Please select an option to continue.";
                    }

                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Lets the age keyboard's next key act like the Next button for slide 1. It hides the keyboard
     * before paging so it does not cover the exercise slide.
     */
    TextView.OnEditorActionListener actionNextListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (pageIsFilledOut(1)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(age.getWindowToken(), 0);
                    goToNextPage();

                } else {
                    Toast.makeText(getApplicationContext(), ageError, Toast.LENGTH_SHORT).show();
                }
            }

            // Returns true for every action, which consumes it, so the editor's default next or
            // done handling never runs.
            return true;
        }
    };

    /**
     * Shared by all three gender radio buttons. The button id decides which value is stored.
     */
    CompoundButton.OnCheckedChangeListener genderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateGender(buttonView.getId(), isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener exerciseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateExercise(buttonView.getId(), isChecked);
        }
    };

    /**
     * Keeps the dots and the button label in step with the visible page, whether the page changed
     * by swipe or by code.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /*Unneeded*/ }

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            // With three layouts, position 2 switches the label to the done text, and any earlier
            // page shows next.
            if (position == layouts.length - 1) {
                btnNext.setText(R.string.btn_next_done);

            } else {
                btnNext.setText(R.string.next);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { /* Unneeded */ }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefsManager = PrefsManager.getInstance(getApplicationContext());
        // On later launches it goes straight to the home flow. launchHomeScreen calls finish, but
        // the rest of onCreate still runs.
        if (!prefsManager.IS_FIRST_LAUNCH) {
            launchHomeScreen();
        }

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layout_dots);
        btnNext = findViewById(R.id.btn_next);
        buildNum = findViewById(R.id.debug_build_num);

        if (BuildConfig.IS_DEBUG_MODE) {
            buildNum.setText(getString(R.string.dev_app_ver, Utils.getAppVersion(getApplicationContext())));
        }

        layouts = new int[]{
                R.layout.welcome_slide_1,
                R.layout.welcome_slide_2,
                R.layout.welcome_slide_3};

        // Draws the indicator before the first page change, since onPageSelected is not fired for
        // the initial page.
        addBottomDots(0);
        changeStatusBarColor();
        adapter = new MyViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        btnNext.setOnClickListener(nextListener);
    }

    /**
     * Anchored to the activity's root content view, so it shows whichever slide is visible.
     */
    private void showSnackbar(@NonNull CharSequence message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Rebuilds every dot on each call rather than recoloring. For example, currentPage 1 gives
     * three gray bullets with the second one red. currentPage must be a valid index below
     * layouts.length.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];
        // Clears the old dots so repeated calls do not pile up extra bullets.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.dark_gray));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[currentPage].setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Determines if all necessary data was entered
     * @param page page / slide to check against
     * @return whether or not all necessary data fields were filled out
     */
    private boolean pageIsFilledOut(int page) {
        boolean completed = false;
        switch (page) {
            case 0:
                completed = (getGender() != null);

                break;
            case 1:
                // For example, "45" parses to 45. If that is above 0 and no more than
                // Keys.MAX_AGE, the page is complete. An empty field gives 0 and NO_AGE_SELECTION.
                final int age = getAge();
                if (age == 0) {
                    ageError = NO_AGE_SELECTION;

                } else if (age >= Keys.MAX_AGE) {
                    ageError = AGE_TOO_HIGH;
                }

                completed = (age > 0 && age <= Keys.MAX_AGE);
                break;
            case 2:
                completed = (getExerciseAmount() != null);
                break;
        }

        return completed;
    }

    private Gender getGender() {
        return selectedGender;
    }

    /**
     * An empty field maps to 0, which every caller treats as no age entered. Integer.parseInt
     * throws NumberFormatException on text that is not a whole number.
     */
    private int getAge() {
        final String ageText = age.getText().toString();

        if (ageText.length() > 0) {
            return Integer.parseInt(ageText);

        } else {
            return 0;
        }
    }

    private ExerciseAmount getExerciseAmount() {
        return exerciseAmount;
    }

    /**
     * Calls with isChecked false are ignored, so the uncheck event of the old button cannot
     * overwrite the value set by the newly checked one. Ids not listed leave the value unchanged.
     */
    private void updateGender(int id, boolean isChecked) {
        if (isChecked) {
            switch (id) {
                case R.id.gender_male:
                    selectedGender = Gender.MALE;
                    break;
                case R.id.gender_female:
                    selectedGender = Gender.FEMALE;
                    break;
                case R.id.gender_none:
                    selectedGender = Gender.NONE;
                    break;
            }
        }
    }

    /**
     * Same pattern as updateGender: only the check event counts, and unknown ids are ignored.
     */
    private void updateExercise(int id, boolean isChecked) {
        if (isChecked) {
            switch (id) {
                case R.id.exercise_lt_30:
                    exerciseAmount = ExerciseAmount.LT30;
                    break;
                case R.id.exercise_lt_60:
                    exerciseAmount = ExerciseAmount.LT60;
                    break;
                case R.id.exercise_gt_60:
                    exerciseAmount = ExerciseAmount.GT60;
                    break;
            }
        }
    }

    /**
     * Final check before saving. It tests gender, then age, then exercise, and sends the pager to
     * the first slide with a problem. It returns false without writing anything in that case.
     */
    private boolean saveAllInfo() {
        Gender gender = getGender();
        int age = getAge();
        ExerciseAmount exerciseAmount = getExerciseAmount();

        if (gender == null) {
            showSnackbar(NO_GENDER_SELECTION);
            viewPager.setCurrentItem(0);
            addBottomDots(0);

            return false;

        } else if (age == 0) {
            showSnackbar(NO_AGE_SELECTION);
            viewPager.setCurrentItem(1);
            addBottomDots(1);

            return false;

        } else if (age > Keys.MAX_AGE) {
            showSnackbar(AGE_TOO_HIGH);
            viewPager.setCurrentItem(1);

            return false;

        } else if (exerciseAmount == null) {
            showSnackbar(NO_EXERCISE_SELECTION);
            viewPager.setCurrentItem(2);
            addBottomDots(2);

            return false;
        }

        // The goal is derived from all three answers, so it is computed only after every check has
        // passed.
        final float goal = Utils.getGoal(age, exerciseAmount, gender);
        final SharedPreferences.Editor editor = prefsManager.getDefault().edit();

        // Gender, age and exercise are stored as strings, while goal is stored as a float, so
        // readers must use the matching getters.
        editor.putString("gender", String.valueOf(gender.getValue()));
        editor.putString("age", String.valueOf(age));
        editor.putString("exercise_amount", String.valueOf(exerciseAmount.getValue()));
        editor.putFloat("goal", goal);
        editor.apply();

        // Clears the first-launch flag so the next onCreate skips the questionnaire.
        // launchHomeScreen, called right after, does the same.
        PrefsManager.setFirstLaunch(false);

        return true;
    }

    /**
     * For example, on page 1 getItem(1) is 2, which is less than 3, so the pager moves to slide 2.
     * From page 2 the target would be 3, which launches the home screen instead.
     */
    private void goToNextPage() {
        int current = getItem(1);
        if (current < layouts.length) {
            viewPager.setCurrentItem(current);

        } else {
            launchHomeScreen();
        }
    }

    /**
     * Gives the page offset i from the current one, without bounds checking. goToNextPage does
     * that check.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Reached both after saving and on a repeat launch. It clears the first-launch flag, records a
     * start time once, then replaces this activity with LoadingActivity.
     */
    private void launchHomeScreen() {
        PrefsManager.setFirstLaunch(false);

        final SharedPreferences prefs = prefsManager.getPage();
        // The stored start time is written only when absent, where 0 is the default. Repeated
        // calls keep the first timestamp.
        if (prefs.getLong("start_date", 0) == 0) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("start_date", System.currentTimeMillis());
            editor.apply();
        }

        startActivity(new Intent(WelcomeActivity.this, LoadingActivity.class));
        // Removes the questionnaire from the back stack so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Window.setStatusBarColor exists only from Lollipop, so older devices keep the default bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_white));
        }
    }

    /**
     * Makes the slides, essentially
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        MyViewPagerAdapter() { }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the pager adds the view itself just below, through
            // container.addView.
            View view = inflater.inflate(layouts[position], container, false);

            if (position == 0) {
                RadioButton rbMale = view.findViewById(R.id.gender_male);
                RadioButton rbFemale = view.findViewById(R.id.gender_female);
                RadioButton rbNone = view.findViewById(R.id.gender_none);

                rbMale.setOnCheckedChangeListener(genderListener);
                rbFemale.setOnCheckedChangeListener(genderListener);
                rbNone.setOnCheckedChangeListener(genderListener);

            } else if (position == 1) {
                // Stores the field in the activity so getAge and the keyboard listener can read it
                // after the slide is built.
                age = view.findViewById(R.id.age_input);
                age.setOnEditorActionListener(actionNextListener);

            } else if (position == 2) {
                RadioButton rbExerciseLT30 = view.findViewById(R.id.exercise_lt_30);
                RadioButton rbExerciseLT60 = view.findViewById(R.id.exercise_lt_60);
                RadioButton rbExerciseGT60 = view.findViewById(R.id.exercise_gt_60);

                rbExerciseLT30.setOnCheckedChangeListener(exerciseListener);
                rbExerciseLT60.setOnCheckedChangeListener(exerciseListener);
                rbExerciseGT60.setOnCheckedChangeListener(exerciseListener);
            }

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view instantiateItem added, so the pager can recreate it later
            // through instantiateItem.
            container.removeView((View) object);
        }
    }
}
