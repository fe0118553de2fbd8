/*
 * Defines an achievement that completes once the daily log shows the goal met 21 days in a row
 * anywhere between the challenge start and today. It reads the goal from the default preferences.
 * Each day's logged amount comes from the log preferences under the inherited formatter's key.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class ChallengePro extends Achievement {
    public static final Parcelable.Creator<ChallengePro> CREATOR = new Parcelable.Creator<ChallengePro>() {
        @Override
        public ChallengePro createFromParcel(Parcel source) {
            return new ChallengePro(source);
        }

        @Override
        public ChallengePro[] newArray(int size) {
            return new ChallengePro[size];
        }
    };

    public ChallengePro() {
        super("Challenge Pro", R.drawable.challengeprothumb, R.drawable.challengepro, "Successfully met the challenge goal every day of the challenge.");
    }

    private ChallengePro(Parcel in) {
        super(in);
    }

    public ChallengePro(String name, int thumb, int image, String description) {
        super(name, thumb, image, description);
    }

    @Override
    public boolean checkForComplete(long startDate) {
        // Once hasEntry() reports true, the scan is skipped.
        if(hasEntry()) {
            return true;
        }
        SharedPreferences prefs = PrefsManager.getDefaultPrefs();
        SharedPreferences logPrefs = PrefsManager.getLogPrefs();
        float goal = prefs.getFloat("goal", 0);
        long todaysDate = Calendar.getInstance().getTimeInMillis();
        long index = 0;
        if(startDate > 0) {
            int count = 0;
            int continueCount = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            // There is no found flag here: the method returns as soon as the streak reaches 21.
            // Otherwise the loop ends after checking the first day not before now, and the result
            // is false.
            while(index < todaysDate){
                //calculate total days to see if daily goal was reached
                calendar.add(Calendar.DAY_OF_YEAR, continueCount);
                float processingGoal = logPrefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
                // An unlogged day reads as 0, and it breaks the streak just like an amount below
                // the goal.
                if(processingGoal > 0){
                    if(processingGoal >= goal){
                        count++;
                    } else {
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                // For example, the goal met on days 3 through 23 gives count 21 on day 23.
                if(count == 21){
                    return true;
                }
                continueCount++;
                index = calendar.getTimeInMillis();
                // Resetting to startDate keeps each add an offset from the start.
                calendar.setTimeInMillis(startDate);
            }
            return false;
        } else {
            return false;
        }
    }
}
