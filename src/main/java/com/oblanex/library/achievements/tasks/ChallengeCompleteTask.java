/*
 * Background task that marks one challenge completed and announces it. An already stored
 * completion time is reused and not rewritten; otherwise the current time is stamped and saved.
 * The challenge is then broadcast through LocalMessenger with a challenge_complete alert type, and
 * the timestamp is returned as a string.
 */
package com.oblanex.library.achievements.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.LocalMessenger;
import com.oblanex.library.helpers.PrefsManager;

import java.lang.ref.WeakReference;

public class ChallengeCompleteTask extends AsyncTask<Achievement, String, String>{
    private WeakReference<Context> context;
	private Achievement challenge;
	
	public ChallengeCompleteTask(Context context) {
		this.context = new WeakReference<> (context);
	}
	
	@Override
	protected String doInBackground(Achievement... params) {
		challenge = params[0];
		String key = challenge.getLogKey();
		// A value of 0 means nothing was recorded, so only then is a new time stored; a rerun
		// keeps the first completion time.
		long timestamp = PrefsManager.getChallengePrefs().getLong(key, 0l);
		boolean store = false;
		if (timestamp == 0l) {
			timestamp = System.currentTimeMillis();
			store = true;
		}
		challenge.complete(timestamp, store);

		LocalMessenger messenger = LocalMessenger.getInstance();
		Bundle parcels = new Bundle();
		parcels.putParcelable("challenge", challenge);
		parcels.putString("alert_type", "challenge_complete");
		// Receivers read the challenge back as the "challenge" parcelable.
		messenger.sendBroadcast(context.get(), "com.oblanex.alerts.CHALLENGE_COMPLETE", parcels);
		
		return String.valueOf(timestamp);
	}
}
