/*
 * Defines an achievement that counts as complete once the daily log shows the goal met on any day
 * at least 365 days after the challenge start. It reads the goal from the default preferences.
 * Each day's amount comes from the log preferences, keyed by the inherited formatter's string for
 * that day. Instances can be rebuilt from a Parcel through CREATOR.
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

public class ArtichokerHold extends Achievement {
    /**
     * Parcelable requires this static CREATOR; it restores instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ArtichokerHold> CREATOR = new Parcelable.Creator<ArtichokerHold>() {
        @Override
        public ArtichokerHold createFromParcel(Parcel source) {
            return new ArtichokerHold(source);
        }

        @Override
        public ArtichokerHold[] newArray(int size) {
            return new ArtichokerHold[size];
        }
    };

    public ArtichokerHold() {
        super("Artichoker Hold", R.drawable.artichokerthumb, R.drawable.artichoker, "Met your daily goal 12 months after starting the challenge.");
    }

    private ArtichokerHold(Parcel in) {
        super(in);
    }

    public ArtichokerHold(String name, int thumb, int image, String description) {
        super(name, thumb, image, description);
    }

    @Override
    public boolean checkForComplete(long startDate) {
        // Once hasEntry() reports true, the scan is skipped.
        if(hasEntry()) {
            return true;
        }
        // The scan runs only when startDate is positive and Utils.daysSince reports more than 365
        // days up to now; otherwise the result is false.
        if(startDate > 0 && Utils.daysSince(startDate, System.currentTimeMillis()) > 365) {
            SharedPreferences prefs = PrefsManager.getDefaultPrefs();
            SharedPreferences logPrefs = PrefsManager.getLogPrefs();
            float goal = prefs.getFloat("goal", 0);
            long index = 0;
            // Day offset from startDate; the first day checked is startDate plus 365 days.
            int continueCount = 365;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            long todaysDate = System.currentTimeMillis();
            boolean foundCheck = false;
            // Each pass builds the day as startDate plus continueCount (offsets 365, 366, 367, and
            // so on). The loop stops as soon as a match is found, or after checking the first day
            // whose time is not before now.
            while(index < todaysDate && !foundCheck){
                //calculate total days to see if daily goal was reached
                calendar.add(Calendar.DAY_OF_YEAR, continueCount);
                float processingGoal = logPrefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
                // A missing log entry reads as 0 and never counts, even when the goal is 0.
                if(processingGoal > 0){
                    if(processingGoal >= goal){
                        foundCheck = true;
                    }
                }
                continueCount++;
                index = calendar.getTimeInMillis();
                // Resetting to startDate keeps each add relative to the start rather than to the
                // previous day.
                calendar.setTimeInMillis(startDate);
            }
            return foundCheck;
        } else {
            return false;
        }
    }
}
