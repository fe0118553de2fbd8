/*
 * Reports completion once 180 days with a positive logged amount exist from the challenge start
 * onward. No goal is compared, and the days need not be in a row. Amounts come from the log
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
import com.oblanex.vo.helpers.Utils;

import java.util.Calendar;

public class RootSixtySix extends Achievement{

	public static final Parcelable.Creator<RootSixtySix> CREATOR 
    = new Parcelable.Creator<RootSixtySix>() {
	   @Override
	public RootSixtySix createFromParcel(Parcel source) {
	       return new RootSixtySix(source); 
	   }
	
	    @Override
		public RootSixtySix[] newArray(int size) {
	        return new RootSixtySix[size];
	    }
    };

    public RootSixtySix() {
        super("Root 66", 
        		R.drawable.rootthumb,
        		R.drawable.root,
        		"You have successfully tracked for 6 months.");  
    }

    @SuppressWarnings("unused")
	private RootSixtySix(Parcel source) {
        super(source);
    }  
    
    public RootSixtySix(String name, int thumbnail, int icon,
    		String description) {
    	super(name, thumbnail, icon, description);
    }
	
	@Override
	public boolean checkForComplete(long challengeStart) {
		if(hasEntry())
			return true;
		
		boolean returnVal = false;
		long currentDate = 0;
		int counter = 0;
		int daysTracked = 0;
		final long currentDateTime = System.currentTimeMillis();
		
		if(challengeStart > 0) {
			// With under 180 days since the start by Utils.daysSince, the method returns false
			// before reading the log.
			if(Utils.daysSince(challengeStart, currentDateTime) < 180) 
				return returnVal;
			
			SharedPreferences spRecords = PrefsManager.getLogPrefs();
			
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTimeInMillis(challengeStart);
			// counter rises only after a day is read, so offsets run 0, 1, 2 and so on from a
			// calendar reset to the start. The scan ends once 180 tracked days are counted or the
			// day read reaches now. For example, 200 days read with 179 logged gives false.
			while((currentDate < System.currentTimeMillis()) && 
					!returnVal) {
				currentCal.add(Calendar.DAY_OF_YEAR, counter);
				long dt = currentCal.getTimeInMillis();
				float amt = spRecords.getFloat(formatter.format(dt), 0);						
				if(amt > 0) {
					daysTracked++;
				}
				if(daysTracked >= 180) {
					returnVal = true;
					break;
				}
				counter++;
				currentDate = currentCal.getTimeInMillis();
				currentCal.setTimeInMillis(challengeStart); 
			}
		}
		return returnVal;
	}

}
