/*
 * Reports completion for 10 days in a row, counted from the challenge start, whose logged amount
 * is positive and at least the stored goal. The goal and daily amounts come from the default and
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

import java.util.Calendar;

public class HotPotato extends Achievement {

	public static final Parcelable.Creator<HotPotato> CREATOR 
    = new Parcelable.Creator<HotPotato>() {
	   @Override
	public HotPotato createFromParcel(Parcel source) {
	       return new HotPotato(source); 
	   }
	
	    @Override
		public HotPotato[] newArray(int size) {
	        return new HotPotato[size];
	    }
    };

    public HotPotato() {
        super("Hot Potato", 
        		R.drawable.hotpotatothumb,
        		R.drawable.hotpotato,
        		"Successfully met your daily goal 10 days in a row.");  
    }

    @SuppressWarnings("unused")
	private HotPotato(Parcel source) {
        super(source);
    }  
    
    public HotPotato(String name, int thumbnail, int icon,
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
			
			int consecutiveCounter = 0;
			int daysChecked = 0;
			float goal = sp.getFloat("goal", 0);
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTimeInMillis(challengeStart);

			// Offsets 0, 1, 2 and so on are read from a calendar reset to the start each pass.
			// Reading continues until a streak completes or the day read reaches now.
			while((currentDate < System.currentTimeMillis()) &&
					!returnVal) {
				currentCal.add(Calendar.DAY_OF_YEAR, daysChecked++);
				long date = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(date), 0);
				if(amt > 0 && amt >= goal) {
					consecutiveCounter++;
				}
				else {
					// A missed or unlogged day, which reads as 0 by default, restarts the streak.
					// For example, if the goal is met on offsets 0 to 8 and missed on 9, success
					// then needs offsets 10 to 19.
					consecutiveCounter = 0;
				}
				if(consecutiveCounter == 10) {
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
