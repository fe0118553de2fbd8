/*
 * Decides whether the Veggie Vengeance achievement is earned by reading the daily goal from the
 * default preferences and scanning the per-day log preferences forward from the start date. An
 * achievement that already has an entry counts as complete. Otherwise, more than 270 days must
 * have passed since the start date before any day is checked.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Utils;

import java.util.Calendar;

public class VeggieVengeance extends Achievement {

    public VeggieVengeance() {
        super("Veggie Vengeance", R.drawable.veggievengeancethumb, R.drawable.veggievengeance, "Met your daily goal 9 months after starting the challenge.");
    }

    public VeggieVengeance(String title, int icon, int image, String info) {
        super(title, icon, image, info);
    }

    @Override
    public boolean checkForComplete(long startDate) {
        // Once hasEntry() is true, the result is true without reading any preferences.
        if(hasEntry()) return true;

        if(startDate <= 0L) return false;
        // 36 * 7 + 18 is 270, so a start exactly 270 days ago still returns false and 271 days
        // passes on.
        if(Utils.daysSince(startDate, System.currentTimeMillis()) <= 36 * 7 + 18) return false;

        boolean complete = false;
        long timeStamp = 0L;
        SharedPreferences prefs = PrefsManager.getDefaultPrefs();
        SharedPreferences logPrefs = PrefsManager.getLogPrefs();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        float goal = prefs.getFloat("goal", 0);
        // Each pass resets the calendar to the start date and adds i days, so pass 0 checks the
        // start day and pass 1 the day after. The loop ends once the checked day reaches the
        // current time or a day meets the goal.
        for(int i = 0; timeStamp < System.currentTimeMillis() && !complete; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, i);
            // Keys are dates rendered by the inherited formatter, and a day with no log reads as
            // 0.
            float value = logPrefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
            // Because value must be above 0, an unlogged day cannot match when the goal is unset
            // and defaults to 0.
            if(value > 0 && value >= goal) {
                complete = true;
            }
            timeStamp = calendar.getTimeInMillis();
            calendar.setTimeInMillis(startDate);
        }

        return complete;
    }

    public static final Parcelable.Creator<VeggieVengeance> CREATOR = new Parcelable.Creator<VeggieVengeance>() {
        public VeggieVengeance createFromParcel(Parcel in) {
            return new VeggieVengeance(in);
        }

        public VeggieVengeance[] newArray(int size) {
            return new VeggieVengeance[size];
        }
    };

    private VeggieVengeance(Parcel p) {
        super(p);
    }
}
