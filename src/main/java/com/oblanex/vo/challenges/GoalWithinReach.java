/*
 * Reports this achievement complete when enough early challenge days have a positive logged amount
 * that is at least the daily goal. The goal comes from the default preferences and each day's
 * amount from the log preferences, keyed by the inherited formatter. CREATOR and the private
 * Parcel constructor let the runtime rebuild instances, and the no-argument constructor sets the
 * fixed title, images and text.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class GoalWithinReach extends Achievement{

	public static final Parcelable.Creator<GoalWithinReach> CREATOR 
    = new Parcelable.Creator<GoalWithinReach>() {
	   @Override
	public GoalWithinReach createFromParcel(Parcel source) {
	       return new GoalWithinReach(source); 
	   }
	
	    @Override
		public GoalWithinReach[] newArray(int size) {
	        return new GoalWithinReach[size];
	    }
    };

    public GoalWithinReach() {
        super("Goal within Reach!", 
        		R.drawable.goalwithinreachthumb,
        		R.drawable.goalwithinreach,
        		"Need 2 days to reach challenge goal.");  
    }

    @SuppressWarnings("unused")
	private GoalWithinReach(Parcel source) {
        super(source);
    }  
    
    public GoalWithinReach(String name, int thumbnail, int icon,
    		String description) {
    	super(name, thumbnail, icon, description);
    }
	
    @Override
	public boolean checkForComplete(long challengeStart) {
		if(hasEntry())
			return true;
		
		boolean returnVal = false;
		long currentDate = 0;
		if(challengeStart > 0) {
			SharedPreferences sp = PrefsManager.getDefaultPrefs();
			SharedPreferences spRecords = PrefsManager.getLogPrefs();
			
			int daysCompleted = 0;
			int daysChecked = 0;
			float goal = sp.getFloat("goal", 0);
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTimeInMillis(challengeStart);
			// currentDate starts at 0, so the start day is always read. After that it holds the
			// day just read, so if fewer than 19 days are read before reaching now, the loop ends
			// and false is returned. The post-increment makes the offsets 0, 1, 2 and so on, so
			// the 19th pass reads the start plus 18 days.
			while((currentDate < System.currentTimeMillis()) ) {
				currentCal.add(Calendar.DAY_OF_YEAR, daysChecked++);
				long date = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(date), 0);
				if(amt > 0 && amt >= goal)
					daysCompleted++;
				// After the first 19 days, at least 16 of them must have met the goal
				if(daysChecked == 19) {
					if(daysChecked <= 19 && daysCompleted >= 16)
						returnVal = true;				
					break;
				}						
				
				currentDate = currentCal.getTimeInMillis();
				currentCal.setTimeInMillis(challengeStart); 
			}
		}
		return returnVal;	
	}
}
