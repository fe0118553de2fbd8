/*
 * Reports completion once any day at least 30 days after the challenge start has a logged amount
 * that is positive and meets the stored daily goal. The goal and daily amounts come from the
 * default and log preferences, with day keys from the inherited formatter. checkForComplete
 * returns true at once whenever the inherited hasEntry() does.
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

public class GreenThumb extends Achievement {
	
	public static final Parcelable.Creator<GreenThumb> CREATOR 
    = new Parcelable.Creator<GreenThumb>() {
	   @Override
	public GreenThumb createFromParcel(Parcel source) {
	       return new GreenThumb(source); 
	   }
	
	    @Override
		public GreenThumb[] newArray(int size) {
	        return new GreenThumb[size];
	    }
    };

    public GreenThumb() {
        super("Green Thumb", 
        		R.drawable.greenthumbthumb,
        		R.drawable.greenthumb,
        		"Met your daily goal 1 month after starting the challenge.");  
    }

    @SuppressWarnings("unused")
	private GreenThumb(Parcel source) {
        super(source);
    }  
    
    public GreenThumb(String name, int thumbnail, int icon,
    		String description) {
    	super(name, thumbnail, icon, description);
    }
	
    @Override
	public boolean checkForComplete(long challengeStart) {
		if(hasEntry())
			return true;
		
		boolean returnVal = false;
		long currentDate = 0;
		int startCounter = 30;

		if(challengeStart > 0) {
			long currentTime = System.currentTimeMillis();
			
			// Nothing is read until Utils.daysSince reports more than 30 days since the start.
			if(Utils.daysSince(challengeStart, currentTime) > startCounter) {
				SharedPreferences sp = PrefsManager.getDefaultPrefs();
				SharedPreferences spRecords = PrefsManager.getLogPrefs();

				float goal = sp.getFloat("goal", 0);

				Calendar currentCal = Calendar.getInstance();
				currentCal.setTimeInMillis(challengeStart);
				// Each pass resets the calendar to the start and adds startCounter, so it reads
				// the start plus 30, 31, 32 days and so on. The scan ends at the first qualifying
				// day or at the first day read that is at or past now.
				while((currentDate < System.currentTimeMillis()) && 
						!returnVal) {
					currentCal.add(Calendar.DAY_OF_YEAR, startCounter);
					long dt = currentCal.getTimeInMillis();
					float amt = spRecords.getFloat(formatter.format(dt), 0);						
					if(amt > 0 && amt >= goal) {
						returnVal = true;
						break;
					}
					startCounter++;
					currentDate = currentCal.getTimeInMillis();
					currentCal.setTimeInMillis(challengeStart); 
				}
			}
		}
		return returnVal;
	}
}
