/*
 * Background pass over a map of challenge key to Achievement that brings each entry up to date. A
 * challenge with a stored completion time is marked completed in memory with that time. Any other
 * challenge is asked through checkForComplete whether it is now done, given the start date saved
 * in the page preferences; each one that is gets its own ChallengeCompleteTask to store and
 * broadcast the completion.
 */
package com.oblanex.library.achievements.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateChallenges extends AsyncTask<Map, Void, Void> {
    private WeakReference<Context> context;
	private SharedPreferences page, chal;
	
	public UpdateChallenges(Context context) {
		this.context = new WeakReference<> (context);
		PrefsManager.getInstance(context);
		chal = PrefsManager.getChallengePrefs();
		page = PrefsManager.getPagePrefs();
	}
	
	@SuppressLint("WrongThread")
	@Override
	protected Void doInBackground(Map... params) {
    	Calendar today = Calendar.getInstance();
    	// Holds the stored start date, not the current day; only when no start date is saved does
    	// it fall back to now.
    	today.setTimeInMillis(page.getLong("start_date", System.currentTimeMillis()));
    	
    	Map challenges = params[0];
    	Set set = challenges.entrySet();
    	Iterator iterator = set.iterator();
    	
    	while (iterator.hasNext()) {
    		Map.Entry challengeSet = (Map.Entry) iterator.next();
    		String key = (String) challengeSet.getKey();
    		Achievement challenge = (Achievement) challengeSet.getValue();
    		// The lookup uses the map key, so it finds completions only when that key equals the
    		// challenge's getLogKey.
    		long timestamp = chal.getLong(key, 0l);
    		
    		if (timestamp > 0) {
    			challenge.setCompleted(true);
    			challenge.setCompletedOn(timestamp);
    		} else {
	    		if (challenge.checkForComplete(today.getTimeInMillis())) {
	    			//challenge complete
					ChallengeCompleteTask completeTask = new ChallengeCompleteTask(context.get());
					// The completion task is started for each challenge that qualifies.
					completeTask.execute(challenge);
	    		}
    		}
    	}
    	return null;
    }
}
