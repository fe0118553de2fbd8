/*
 * Reports completion once any day from the challenge start up to now has a positive logged amount,
 * with no goal compared. It reads only the log preferences, keyed by the inherited formatter. The
 * method returns true at once whenever the inherited hasEntry() does.
 */
package com.oblanex.vo.challenges;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;

import java.util.Calendar;

public class KeyToChange extends Achievement{

	public static final Parcelable.Creator<KeyToChange> CREATOR 
    = new Parcelable.Creator<KeyToChange>() {
	   @Override
	public KeyToChange createFromParcel(Parcel source) {
	       return new KeyToChange(source); 
	   }
	
	    @Override
		public KeyToChange[] newArray(int size) {
	        return new KeyToChange[size];
	    }
    };

    public KeyToChange() {
        super("Key to Change", 
        		R.drawable.keytochangethumb,
        		R.drawable.keytochange,
        		"Committed to making personal Changes.");  
    }

    @SuppressWarnings("unused")
	private KeyToChange(Parcel source) {
        super(source);
    }  
    
    public KeyToChange(String name, int thumbnail, int icon,
    		String description) {
    	super(name, thumbnail, icon, description);
    }
	
	@Override
	public boolean checkForComplete(long challengeStart) {
		if(hasEntry())
			return true;
		
		boolean returnVal = false;
		SharedPreferences spRecords = PrefsManager.getLogPrefs();
		
		if(challengeStart > 0) {
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTimeInMillis(challengeStart);

			// prevCal tracks the last day read and drives the loop test. currentCal1 keeps a fixed
			// copy of the start, used to reset currentCal on each pass.
			Calendar prevCal = Calendar.getInstance();
			prevCal.setTimeInMillis(currentCal.getTimeInMillis());		
			Calendar currentCal1 = Calendar.getInstance();
			currentCal1.setTimeInMillis(currentCal.getTimeInMillis());		

			int counter = 0;
			
			// Because prevCal begins at the start time, a start at or after now skips the loop and
			// returns false. Otherwise offsets 0, 1, 2 and so on are read until a positive amount
			// is found or the day read reaches now.
			while((prevCal.getTimeInMillis() < System.currentTimeMillis()) &&
					!returnVal) {
				currentCal.add(Calendar.DAY_OF_YEAR, counter++);
				long dt = currentCal.getTimeInMillis();
				
				float amt = spRecords.getFloat(formatter.format(dt), 0);										
				if(amt > 0) {
					returnVal = true;
					break;
				}
				
				prevCal.setTimeInMillis(currentCal.getTimeInMillis());
				currentCal.setTimeInMillis(currentCal1.getTimeInMillis());				
			}
		}
		return returnVal;
	}
}
