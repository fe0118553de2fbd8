/*
 * Shared static helpers for display conversion, theme lookups, goal calculation and intake
 * logging. trackIntake is the central path. It combines whole cups and a fraction, and can add the
 * amount already stored for the day. When the page date shown by MainActivity is today, it
 * schedules either a completion alarm or a reminder two hours out. It then writes the day's
 * amount, the last tracked page date and the time of the write into three preference stores.
 * getGoal maps age, exercise and gender to a daily target that recalculateGoal saves, and
 * getDisplayString turns a cup count into a localized string in quarter steps.
 */
package com.oblanex.vo.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.oblanex.library.helpers.AlarmBroadcastManager;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.services.VegService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * Cached horizontal dpi, read once on the first dpToPx call; Float.MIN_VALUE is the smallest
     * positive float and marks it as not yet read.
     */
    private static float xdpi = Float.MIN_VALUE;

    /**
     * Scales dp by the cached xdpi over DENSITY_DEFAULT (160) and rounds, so an xdpi of 320 turns
     * 10 dp into 20 px. The first context passed fixes the cached value for the life of the
     * process.
     */
    public static int dpToPx(Context context, int dp) {
        if (xdpi == Float.MIN_VALUE) {
            xdpi = context.getResources().getDisplayMetrics().xdpi;
        }
        return Math.round(dp * (xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Nullable
    public static Drawable getThemeAttrDrawable(@NonNull Context context, @AttrRes int attr) {
        // A one-entry attribute array means the value always sits at index 0; recycle is called
        // only after reading, since a recycled TypedArray must not be used again.
        TypedArray ty = context.obtainStyledAttributes(new int[]{attr});
        // Yields null when the theme does not define the attribute.
        Drawable image = ty.getDrawable(0);
        ty.recycle();
        return image;
    }

    public static int getThemeAttrColor(@NonNull Context context, @AttrRes int attr) {
        TypedArray ty = context.obtainStyledAttributes(new int[]{attr});
        // Falls back to 0 when the theme has no value for the attribute, so callers can't tell
        // that apart from a stored color of 0.
        int color = ty.getColor(0, 0);
        ty.recycle();
        return color;
    }

    /**
     * Computes the goal with getGoal and saves it under "goal" in the private "prefs" file; apply
     * updates memory at once and writes to disk in the background, so a failed write is not
     * reported here.
     */
    public static void recalculateGoal(@NonNull Context context, int age, Keys.ExerciseAmount exercise, Keys.Gender gender) {
        float goal = getGoal(age, exercise, gender);
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putFloat("goal", goal);
        editor.apply();
    }


    public static long daysSince(long from, long to) {
        // Truncates toward zero: 36 hours apart gives 1, and a to earlier than from gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toDays(to-from);
    }

    /**
     * Replaces the day's stored amount for the date MainActivity currently shows.
     */
    public static float trackIntake(Context context, int cups, float fraction) {
        return trackIntake(context, cups, fraction, MainActivity.getPageDateMillis(), false);
    }

    /**
     * Same date source as above, but addToExisting chooses between adding to and replacing that
     * day's amount.
     */
    public static float trackIntake(Context context, int cups, float fraction, boolean addToExisting) {
        return trackIntake(context, cups, fraction, MainActivity.getPageDateMillis(), addToExisting);
    }

    /**
     * Returns the amount now stored for the day. Example: cups 2 and fraction 0.5 give 2.5; with
     * 1.0 already logged and addToExisting true the result is 3.5, otherwise 2.5 replaces it.
     */
    public static float trackIntake(Context context, int cups, float fraction, long pageDate, boolean addToExisting) {
        SharedPreferences pages = PrefsManager.getPagePrefs();
        SharedPreferences logs = PrefsManager.getLogPrefs();
        SharedPreferences defaults = PrefsManager.getDefaultPrefs();
        SharedPreferences times = PrefsManager.getTimePrefs();
        SharedPreferences.Editor timesEditor = times.edit();
        SharedPreferences.Editor pagesEditor = pages.edit();
        SharedPreferences.Editor logsEditor = logs.edit();
        // The formatted page date is the key in both the log and time stores, so every call for
        // the same day reads and overwrites one entry.
        SimpleDateFormat formatter = Keys.logDateFormat;
        float amount = cups + fraction;
        // Falls back to Keys.defaultGoalAmount until a goal has been saved in the default store.
        float goal = defaults.getFloat("goal", Keys.defaultGoalAmount);
        float currentAmount = logs.getFloat(formatter.format(pageDate), 0);
        float newAmount = (addToExisting ? amount + currentAmount : amount);

        Calendar alarm = Calendar.getInstance();
        // Starts at the current time; the reminder branch moves it forward before scheduling.
        alarm.setTimeInMillis(System.currentTimeMillis());
        long millis = MainActivity.getPageDateMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // The check uses the date shown in MainActivity, not the pageDate argument. It compares
        // year and day of year, and alarms are set only when that date is today.
        if (c.get(Calendar.YEAR) == alarm.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == alarm.get(Calendar.DAY_OF_YEAR)) {
            // Reaching or passing the goal schedules the completion alarm at the current time and
            // shows the snackbar; anything below it sets a reminder instead.
            if (newAmount >= goal) {
                AlarmBroadcastManager.setSingleAlarm(context, alarm, VegService.class, "com.oblanex.alarms.COMPLETE");
                MainActivity.showGoalMetSnackbar();
            } else {
                // Two hours from now; Calendar.add carries into the date, so 23:00 becomes 01:00
                // the next day.
                alarm.add(Calendar.HOUR_OF_DAY, 2);
                AlarmBroadcastManager.setSingleAlarm(context, alarm, VegService.class, "com.oblanex.alarms.DAILY");
            }
        }

        // The three stores are written only after the alarm step, each with its own apply, so they
        // are not updated as one unit.
        logsEditor.putFloat(formatter.format(pageDate), newAmount);
        pagesEditor.putLong("last_track_event", pageDate);
        // Records when this day was last tracked, keyed by the same formatted date as the log.
        timesEditor.putLong(formatter.format(pageDate), System.currentTimeMillis());
        pagesEditor.apply();
        logsEditor.apply();
        timesEditor.apply();
        return newAmount;
    }

    /**
     * Replaces, rather than adds to, the amount stored for the given date.
     */
    public static float trackIntake(Context context, int cups, float fraction, long pageDate) {
        return trackIntake(context, cups, fraction, pageDate, false);
    }

    /**
     * Rounds the fraction up to the next quarter: 0 stays exact, up to 0.25 reads as a quarter, up
     * to 0.5 as a half, and anything above as three quarters, so 0.3 shows as a half. A negative
     * fraction lands in the quarter case.
     */
    public static String getDisplayString(@NonNull Context context, int wholeCups, float fraction) {
        // With no whole cups the fraction-only strings are used, and a zero fraction returns the
        // literal "0" rather than a resource.
        if (wholeCups < 1) {
            if (fraction == 0) {
                return "0";
            } else if (fraction <= .25) {
                return context.getResources().getString(R.string.number_fraction_only_quarter);
            } else if (fraction <= .5) {
                return context.getResources().getString(R.string.number_fraction_only_half);
            } else {
                return context.getResources().getString(R.string.number_fraction_only_three_quarter);
            }
        } else {
            if (fraction == 0) {
                // wholeCups fills the format argument of each whole-number string.
                return context.getResources().getString(R.string.todays_total_whole_number_only, wholeCups);
            } else if (fraction <= .25) {
                return context.getResources().getString(R.string.number_with_fraction_quarter, wholeCups);
            } else if (fraction <= .5) {
                return context.getResources().getString(R.string.number_with_fraction_half, wholeCups);
            } else {
                return context.getResources().getString(R.string.number_with_fraction_three_quarters, wholeCups);
            }
        }
    }

    /**
     * Starts from 3 cups, and each age and gender bracket either overrides it or breaks out of the
     * switch leaving 3. Any gender other than MALE, including null, takes the other branch.
     * Examples: LT30, male, 17 keeps 3; LT60, female, 22 keeps 3; GT60, male, 20 gives 4.0.
     */
    public static float getGoal(int age, Keys.ExerciseAmount exercise, Keys.Gender gender) {
        float goal = 3;
        // A null exercise throws NullPointerException here, as with any enum switch.
        switch (exercise) {
            case LT30:
                // Negative ages fall into the lowest bracket since only upper bounds are checked.
                if (age < 4) {
                    goal = 1f;
                } else if (gender == Keys.Gender.MALE) {
                    if (age < 9) {
                        goal = 1.5f;
                        break;
                    } else if (age < 11) {
                        goal = 2.0f;
                        break;
                    } else if (age < 15) {
                        goal = 2.5f;
                        break;
                    } else if (age < 19) {
                        break;
                    } else if (age < 21) {
                        goal = 3.5f;
                        break;
                    } else if (age < 61) {
                        break;
                    } else {
                        goal = 2.5f;
                        break;
                    }
                } else {
                    if (age < 11) {
                        goal = 1.5f;
                    } else if (age < 14) {
                        goal = 2.0f;
                    } else if (age < 51) {
                        goal = 2.5f;
                    } else {
                        goal = 2.0f;
                    }
                }
                // The female brackets above set goal without breaking, so they reach this break.
                break;
            case LT60:
                if (age < 3) {
                    goal = 1f;
                    break;
                } else if (Keys.Gender.MALE == gender) {
                    if (age < 6) {
                        goal = 1.5f;
                        break;
                    } else if (age < 9) {
                        goal = 2.0f;
                        break;
                    } else if (age < 15) {
                        break;
                    } else if (age < 46) {
                        goal = 3.5f;
                        break;
                    } else {
                        break;
                    }
                } else {
                    if (age < 7) {
                        goal = 1.5f;
                    } else if (age < 10) {
                        goal = 2.0f;
                    } else if (age < 19) {
                        goal = 2.5f;
                    } else if (age < 26) {
                        break;
                    } else {
                        goal = 2.5f;
                        break;
                    }
                }
                break;
            case GT60:
                if (age < 3) {
                    goal = 1f;
                    break;
                } else if (Keys.Gender.MALE == gender) {
                    if (age < 4) {
                        goal = 1.5f;
                        break;
                    } else if (age < 6) {
                        goal = 2.0f;
                        break;
                    } else if (age < 10) {
                        goal = 2.5f;
                        break;
                    } else if (age < 13) {
                        break;
                    } else if (age < 15) {
                        goal = 3.5f;
                        break;
                    } else if (age < 36) {
                        goal = 4.0f;
                        break;
                    } else {
                        break;
                    }
                } else {
                    if (age < 5) {
                        goal = 1.5f;
                    } else if (age < 7) {
                        goal = 2.0f;
                    } else if (age < 12) {
                        goal = 2.5f;
                    } else if (age < 61) {
                        break;
                    } else {
                        goal = 2.5f;
                        break;
                    }
                }
                break;
        }
        return goal;
    }

    /**
     * A null uri is replaced by the stored notification_tone, then resolved by one recursive call,
     * which can't recurse again since its argument is non-null.
     */
    public static String getRingtoneName(Context context, @Nullable String uri) {
        if (uri == null) {
            // Called before the static getDefaultPrefs getter; its return value is not used.
            PrefsManager.getInstance(context);
            uri = PrefsManager.getDefaultPrefs().getString("notification_tone", null);
            if (uri == null) return null;
            else return getRingtoneName(context, uri);
        } else if (uri.contains("content")) {
            // Any string containing "content" is parsed as a Uri and its ringtone title is looked
            // up; this check comes before the "Default" one.
            return RingtoneManager.getRingtone(context, Uri.parse(uri)).getTitle(context);
        } else if (uri.contains("Default")) {
            return "Default";
        }
        // Strings matching neither check are returned as is.
        return uri;
    }

    public static void performRestart(@NonNull Context context) {
        // Terminates the process
        System.exit(0);
    }

    /**
     * Any failure in the package lookup, such as NameNotFoundException, falls back to the fixed
     * "1.0.0".
     */
    public static String getAppVersion(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

}
