/*
 * Reports completion when at least 18 of the first 21 challenge days have a logged amount that is
 * positive and meets the stored goal. The goal and amounts come from the default and log
 * preferences keyed by the inherited formatter. The method returns true at once whenever the
 * inherited hasEntry() does.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class Spicy extends Achievement{

	public static final Parcelable.Creator<Spicy> CREATOR 
    = new Parcelable.Creator<Spicy>() {
	   @Override
	public Spicy createFromParcel(Parcel source) {
	       return new Spicy(source); 
	   }
	
	    @Override
		public Spicy[] newArray(int size) {
	        return new Spicy[size];
	    }
    };

    public Spicy() {
        super("Spicy!", 
        		R.drawable.spicythumb,
        		R.drawable.spicy,
        		"Successfully met your challenge goal 18 out of 21 days.");  
    }

    @SuppressWarnings("unused")
	private Spicy(Parcel source) {
        super(source);
    }  
    
    public Spicy(String name, int thumbnail, int icon,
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
			while((currentDate < System.currentTimeMillis()) && 
					!returnVal) {
				// The post-increment makes the offsets 0, 1, 2 and so on, each read from a
				// calendar reset to the start.
				currentCal.add(Calendar.DAY_OF_YEAR, daysChecked++);
				long date = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(date), 0);
				if(amt > 0 && amt >= goal) 
					daysCompleted++;				
				
				// Both tests hold only when daysChecked is exactly 21, after offsets 0 to 20 are
				// read, so that pass alone decides. For example, 18 successes by then gives true.
				// Later passes keep reading until the day read reaches now, but they cannot set
				// the result.
				if(daysChecked >= 21)
					if(daysCompleted >= 18 && daysChecked <= 21)
						returnVal = true;				
				
				currentDate = currentCal.getTimeInMillis();
				currentCal.setTimeInMillis(challengeStart); 
			}
		}
		return returnVal;
	}

}
