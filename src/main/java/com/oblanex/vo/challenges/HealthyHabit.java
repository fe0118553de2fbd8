/*
 * Reports completion once any day from offset 62 after the challenge start onward has a positive
 * logged amount, whatever the daily goal is. Amounts come from the log preferences keyed by the
 * inherited formatter. The method returns true at once whenever the inherited hasEntry() does.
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

public class HealthyHabit extends Achievement{

	public static final Parcelable.Creator<HealthyHabit> CREATOR 
    = new Parcelable.Creator<HealthyHabit>() {
	   @Override
	public HealthyHabit createFromParcel(Parcel source) {
	       return new HealthyHabit(source); 
	   }
	
	    @Override
		public HealthyHabit[] newArray(int size) {
	        return new HealthyHabit[size];
	    }
    };

    public HealthyHabit() {
        super("Healthy Habit", 
        		R.drawable.healthyhabitthumb, 
        		R.drawable.healthyhabit,
        		"You're developing a new Healthy Habit!");
    }

    @SuppressWarnings("unused")
	private HealthyHabit(Parcel source) {
        super(source);
    }  
    
    public HealthyHabit(String name, int thumbnail, int icon,
    		String description) {
    	super(name, thumbnail, icon, description);
    }
	
	@Override
	public boolean checkForComplete(long challengeStart) {
		if(hasEntry())
			return true;
		
		boolean returnVal = false;
		long currentDate = 0;
		int startCounter = 62;
		final long currentDateTime = System.currentTimeMillis();
		
		if(challengeStart > 0) {
			// With fewer than 63 days by Utils.daysSince, the method returns false without reading
			// the log.
			if(Utils.daysSince(challengeStart, currentDateTime) < 63) 
				return returnVal;
			
			SharedPreferences spRecords = PrefsManager.getLogPrefs();
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTimeInMillis(challengeStart);
			// Offsets run 62, 63, 64 and so on, each added to a calendar reset to the start.
			// Because currentDate starts at 0, at least one day is read. The scan stops at the
			// first positive amount, or at the first day read that is at or past now.
			while((currentDate < System.currentTimeMillis()) && 
					!returnVal) {
				currentCal.add(Calendar.DAY_OF_YEAR, startCounter);
				long dt = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(dt), 0);						
				if(amt > 0) {
					returnVal = true;
					break;
				}
				startCounter++;
				currentDate = currentCal.getTimeInMillis();
				currentCal.setTimeInMillis(challengeStart); 
			}
		}
		return returnVal;
	}

}
