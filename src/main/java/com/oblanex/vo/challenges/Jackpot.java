/*
 * Reports completion when 16 of the first 21 challenge days have a logged amount that is positive
 * and meets the stored goal. The goal and amounts come from the default and log preferences keyed
 * by the inherited formatter. The method returns true at once whenever the inherited hasEntry()
 * does.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class Jackpot extends Achievement{

	public static final Parcelable.Creator<Jackpot> CREATOR 
    = new Parcelable.Creator<Jackpot>() {
	   @Override
	public Jackpot createFromParcel(Parcel source) {
	       return new Jackpot(source); 
	   }
	
	    @Override
		public Jackpot[] newArray(int size) {
	        return new Jackpot[size];
	    }
    };

    public Jackpot() {
        super("Jackpot", 
        		R.drawable.jackpotthumb,
        		R.drawable.jackpot,
        		"Successfully completed 77.7% of the challenge.");  
    }

    @SuppressWarnings("unused")
	private Jackpot(Parcel source) {
        super(source);
    }  
    
    public Jackpot(String name, int thumbnail, int icon,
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
			while((currentDate < System.currentTimeMillis())) {
				currentCal.add(Calendar.DAY_OF_YEAR, daysChecked++);
				long date = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(date), 0);
				if(amt > 0 && amt >= goal) 
					daysCompleted++;				

				// This test runs before the 21-day cut-off below, so a 16th success on the 21st
				// day read (offset 20, daysChecked 21) still counts. Reaching 16 ends the scan
				// either way.
				if(daysCompleted == 16) {
					if(daysChecked <= 21) 
						returnVal = true;				
					break;
				}
				
				// After offsets 0 to 20 the scan stops with false. It also stops earlier, with
				// false, once the day read is at or past now.
				if(daysChecked >= 21)
					break;
				
				currentDate = currentCal.getTimeInMillis();
				currentCal.setTimeInMillis(challengeStart); 
			}
		}
		return returnVal;	
	}

	
}
