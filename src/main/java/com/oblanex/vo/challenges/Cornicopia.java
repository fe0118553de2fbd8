/*
 * Defines an achievement that counts as complete once the daily log shows the goal met on any day
 * at least 180 days after the challenge start. It reads the goal from the default preferences.
 * Each day's amount comes from the log preferences under the inherited formatter's key. Instances
 * are rebuilt from a Parcel through CREATOR.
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

public class Cornicopia extends Achievement {
    public static final Parcelable.Creator<Cornicopia> CREATOR = new Parcelable.Creator<Cornicopia>() {
        @Override
        public Cornicopia createFromParcel(Parcel source) {
            return new Cornicopia(source);
        }

        @Override
        public Cornicopia[] newArray(int size) {
            return new Cornicopia[size];
        }
    };

    public Cornicopia() {
        super("Cornucopia", R.drawable.cornicopiathumb, R.drawable.cornicopia, "Met your daily goal 6 months after starting the challenge.");
    }

    private Cornicopia(Parcel in) {
        super(in);
    }

    public Cornicopia(String name, int thumb, int image, String description) {
        super(name, thumb, image, description);
    }

    @Override
    public boolean checkForComplete(long startDate) {
        if(hasEntry()) {
            return true;
        }
        // The scan runs only when startDate is positive and Utils.daysSince reports more than 180
        // days up to now.
        if(startDate > 0 && Utils.daysSince(startDate, System.currentTimeMillis()) > 180) {
            SharedPreferences prefs = PrefsManager.getDefaultPrefs();
            SharedPreferences logPrefs = PrefsManager.getLogPrefs();
            float goal = prefs.getFloat("goal", 0);
            long index = 0;
            // The first day checked is startDate plus 180 days, then plus 181, and so on.
            int continueCount = 180;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            boolean foundCheck = false;
            // The current time is read again on each pass, so the end point moves with the clock
            // during the scan.
            while(index < System.currentTimeMillis() && !foundCheck){
                //calculate total days to see if daily goal was reached
                calendar.add(Calendar.DAY_OF_YEAR, continueCount);
                float processingGoal = logPrefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
                // An amount counts only if it is above 0 and at least the goal; a missing entry
                // reads as 0.
                if(processingGoal > 0){
                    if(processingGoal >= goal){
                        foundCheck = true;
                    }
                }
                continueCount+= 1;
                index = calendar.getTimeInMillis();
                // Resetting to startDate keeps each add relative to the start.
                calendar.setTimeInMillis(startDate);
            }
            return foundCheck;
        } else {
            return false;
        }
    }
}
