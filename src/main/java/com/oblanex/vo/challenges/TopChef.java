/*
 * Reports completion when at least 328 of the first 365 challenge days have a logged amount that
 * is positive and meets the stored goal. The goal and amounts come from the default and log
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

public class TopChef extends Achievement{

	public static final Parcelable.Creator<TopChef> CREATOR 
    = new Parcelable.Creator<TopChef>() {
	   @Override
	public TopChef createFromParcel(Parcel source) {
	       return new TopChef(source); 
	   }
	
	    @Override
		public TopChef[] newArray(int size) {
	        return new TopChef[size];
	    }
    };

    public TopChef() {
        super("Top Chef", 
        		R.drawable.topchefthumb,
        		R.drawable.topchef,
        		"Met your daily goal at least 90% of the time for one year after starting the challenge.");  
    }

    @SuppressWarnings("unused")
	private TopChef(Parcel source) {
        super(source);
    }  
    
    public TopChef(String name, int thumbnail, int icon,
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
			// Under 365 days by Utils.daysSince, the method returns false without reading the log.
			if(Utils.daysSince(challengeStart, System.currentTimeMillis()) < 365) 
				return returnVal;
			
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
				float amt = spRecords.getFloat(formatter.format( date), 0);
				if(amt > 0 && amt >= goal) 
					daysCompleted++;

				// The post-increment makes daysChecked 365 right after offset 364 is read, so
				// exactly 365 days decide. For example, 330 qualifying days gives true and 327
				// gives false. If the day read reaches now first, the loop ends with false.
				if(daysChecked == 365) {
					if(daysCompleted >= 328) 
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
