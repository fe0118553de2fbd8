/*
 * Defines an achievement that completes once the daily log shows the goal met 5 days in a row
 * between the challenge start and now. It reads the goal from the default preferences. Each day's
 * amount comes from the log preferences under the inherited formatter's key.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class FoodForThought extends Achievement {
    public static final Parcelable.Creator<FoodForThought> CREATOR = new Parcelable.Creator<FoodForThought>() {
        @Override
        public FoodForThought createFromParcel(Parcel source) {
            return new FoodForThought(source);
        }

        @Override
        public FoodForThought[] newArray(int size) {
            return new FoodForThought[size];
        }
    };

    public FoodForThought() {
        super("Food for Thought", R.drawable.foodforthoughtthumb, R.drawable.foodforthought, "Successfully met your daily goal 5 days in a row.");
    }

    private FoodForThought(Parcel in) {
        super(in);
    }

    public FoodForThought(String name, int thumb, int image, String description) {
        super(name, thumb, image, description);
    }

    @Override
    public boolean checkForComplete(long startDate) {
        if(hasEntry()) {
            return true;
        }
        // A startDate of 0 or less means there is nothing to scan, so the result is false.
        if(startDate > 0) {
            SharedPreferences prefs = PrefsManager.getDefaultPrefs();
            SharedPreferences logPrefs = PrefsManager.getLogPrefs();
            float goal = prefs.getFloat("goal", 0);
            long index = 0;

            int count = 0;
            int continueCount = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            boolean foundCheck = false;
            // Each pass checks startDate plus continueCount days. The loop stops once five days in
            // a row are met, or after checking the first day not before now.
            while(index < System.currentTimeMillis() && !foundCheck){
                //calculate total days to see if daily goal was reached
                calendar.add(Calendar.DAY_OF_YEAR, continueCount);
                float processingGoal = logPrefs.getFloat(formatter.format(calendar.getTimeInMillis()), 0);
                // A day with no logged amount (read as 0), or an amount below the goal, resets the
                // streak.
                if(processingGoal > 0){
                    if(processingGoal >= goal){
                        count++;
                    } else {
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                // For example, the goal met on days 2 to 6 reaches count 5 on day 6; a miss on day
                // 4 would reset it to 0, so five more met days would be needed.
                if(count == 5){
                    foundCheck = true;
                }
                continueCount++;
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
