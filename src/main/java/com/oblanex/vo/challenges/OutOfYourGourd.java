/*
 * Reports completion when any day at least 90 days after the challenge start has a logged amount
 * that is positive and meets the stored daily goal. The goal and amounts come from the default and
 * log preferences keyed by the inherited formatter. The method returns true at once whenever the
 * inherited hasEntry() does.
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

public class OutOfYourGourd extends Achievement {
	
	public static final Parcelable.Creator<OutOfYourGourd> CREATOR 
    = new Parcelable.Creator<OutOfYourGourd>() {
	   @Override
	public OutOfYourGourd createFromParcel(Parcel source) {
	       return new OutOfYourGourd(source); 
	   }
	
	    @Override
		public OutOfYourGourd[] newArray(int size) {
	        return new OutOfYourGourd[size];
	    }
    };

    public OutOfYourGourd() {
        super("Out of your Gourd", 
        		R.drawable.outofyourgourdthumb,
        		R.drawable.outofyourgourd,
        		"Met your daily goal 3 months after starting the challenge.");  
    }

    @SuppressWarnings("unused")
	private OutOfYourGourd(Parcel source) {
        super(source);
    }  
    
    public OutOfYourGourd(String name, int thumbnail, int icon,
    		String description) {
    	super(name, thumbnail, icon, description);
    }
    
	@Override
	public boolean checkForComplete(long challengeStart) {
		if(hasEntry())
			return true;
		
		boolean returnVal = false;
		long currentDate = 0;
		int startCounter = 90;

		if(challengeStart > 0) {
			
			// startCounter serves as both the minimum number of elapsed days and the first offset
			// read. Under 90 days by Utils.daysSince, the method returns false without reading
			// anything.
			if(Utils.daysSince(challengeStart, System.currentTimeMillis()) < startCounter) 
				return returnVal;
			
			SharedPreferences sp = PrefsManager.getDefaultPrefs();
			SharedPreferences spRecords = PrefsManager.getLogPrefs();

			float goal = sp.getFloat("goal", 0);

			Calendar currentCal = Calendar.getInstance();
			currentCal.setTimeInMillis(challengeStart);
			// Each pass resets the calendar to the start and adds startCounter, so offsets 90, 91,
			// 92 and so on are tried. This continues until a day meets the goal or the day read is
			// at or past now. A goal of 0 still needs a positive amount.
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
		return returnVal;
	}


}
