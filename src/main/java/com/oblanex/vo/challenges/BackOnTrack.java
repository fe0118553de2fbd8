/*
 * Defines an achievement that completes when the daily log shows the goal met two days in a row
 * after at least one missed day since the challenge start. It walks day by day from startDate
 * toward today. Each day's amount is read from the log preferences under the inherited formatter's
 * key and compared with the goal from the default preferences.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class BackOnTrack extends Achievement {
    public static final Parcelable.Creator<BackOnTrack> CREATOR = new Parcelable.Creator<BackOnTrack>() {
        @Override
        public BackOnTrack createFromParcel(Parcel source) {
            return new BackOnTrack(source);
        }

        @Override
        public BackOnTrack[] newArray(int size) {
            return new BackOnTrack[size];
        }
    };

    public BackOnTrack() {
        super("Back on Track", R.drawable.backontrackthumb, R.drawable.backontrack, "Met your daily goal 2 days in a row after not meetings daily goal for 1 or more days.");
    }

    private BackOnTrack(Parcel in) {
        super(in);
    }

    public BackOnTrack(String name, int thumb, int image, String description) {
        super(name, thumb, image, description);
    }

    @Override
    public boolean checkForComplete(long startDate) {
        if(hasEntry()) {
            return true;
        }
        SharedPreferences prefs = PrefsManager.getDefaultPrefs();
        SharedPreferences logPrefs = PrefsManager.getLogPrefs();
        float goal = prefs.getFloat("goal", 0);
        long todaysDate = Calendar.getInstance().getTimeInMillis();
        long index = 0;
        int minimumDaysMissed = 1;
        boolean foundCheck = false;
        // A startDate of 0 or less means there is no start to scan from, so the result is false.
        if(startDate > 0) {
            int count = 0;
            int continueCount = 0;
            // missed counts every missed day since the start and is never reset, so any single
            // earlier miss qualifies.
            int missed = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            while(index < todaysDate && !foundCheck){
                //calculate total days to see if daily goal was reached
                calendar.add(Calendar.DAY_OF_YEAR, continueCount);
                float processingGoal = logPrefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
                // A day misses when nothing is logged (read as 0) or the amount is below the goal;
                // either case resets the streak.
                if(processingGoal > 0){
                    if(processingGoal >= goal){
                        count++;
                    } else {
                        missed += 1;
                        count = 0;
                    }
                } else {
                    missed += 1;
                    count = 0;
                }
                // count must equal exactly 2. For example, day 0 missed and days 1 and 2 met gives
                // count 2 with missed 1, so the scan ends true. If days 0 and 1 are met with no
                // miss yet, count passes 2 with missed 0, so that streak must break and restart.
                if(count == 2 && missed >= minimumDaysMissed){
                    foundCheck = true;
                }
                continueCount++;
                index = calendar.getTimeInMillis();
                // Resetting to startDate makes the next add count from the start again.
                calendar.setTimeInMillis(startDate);
            }
            return foundCheck;
        } else {
            return false;
        }
    }
}
