/*
 * Reports completion once at least 21 days have passed since the challenge start and some day has
 * a logged amount that is positive and meets the stored goal. The goal and amounts come from the
 * default and log preferences keyed by the inherited formatter. The method returns true at once
 * whenever the inherited hasEntry() does.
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

public class TwoPeasInAPod extends Achievement{

	public static final Parcelable.Creator<TwoPeasInAPod> CREATOR 
    = new Parcelable.Creator<TwoPeasInAPod>() {
	   @Override
	public TwoPeasInAPod createFromParcel(Parcel source) {
	       return new TwoPeasInAPod(source); 
	   }
	
	    @Override
		public TwoPeasInAPod[] newArray(int size) {
	        return new TwoPeasInAPod[size];
	    }
    };

    public TwoPeasInAPod() {
        super("Two Peas in a Pod", 
        		R.drawable.twopeasthumb,
        		R.drawable.twopeas,
        		"Continuing beyond the 21 day challenge.");  
    }

    @SuppressWarnings("unused")
	private TwoPeasInAPod(Parcel source) {
        super(source);
    }  
    
    public TwoPeasInAPod(String name, int thumbnail, int icon,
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
			// Only elapsed time is gated here. The scan below starts at offset 0, so once 21 days
			// have passed, a qualifying day inside the first 21 also counts.
			if(Utils.daysSince(challengeStart, System.currentTimeMillis()) < 21) 
				return returnVal;
			
			SharedPreferences sp = PrefsManager.getDefaultPrefs();
			SharedPreferences spRecords = PrefsManager.getLogPrefs();
			Calendar currentCal = Calendar.getInstance();

			float goal = sp.getFloat("goal", 0);

			currentCal.setTimeInMillis(challengeStart);
			int counter = 0;
			// Offsets 0, 1, 2 and so on are read from a calendar reset to the start each pass. The
			// loop ends at the first qualifying day, or at the first day read that is at or past
			// now.
			while((currentDate < System.currentTimeMillis()) && !returnVal) {
				currentCal.add(Calendar.DAY_OF_YEAR, counter++);
				long date = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(date), 0);
				if(amt > 0 && amt >= goal) 
					returnVal = true;												
				currentDate = currentCal.getTimeInMillis();
				currentCal.setTimeInMillis(challengeStart); 
			}
		}
		return returnVal;
	}

}
