/*
 * Background task that posts a one-time system notification when a challenge is unlocked. The
 * constructor gathers preferences and the notification service, and on Android 8.0 and later
 * registers the channel before any notification is built. doInBackground uses the notification
 * preferences as a once-only guard per challenge key, recording the time before calling
 * sendNotification. The notification opens an attached intent if one was set, otherwise the app's
 * launch intent, and uses the user's chosen ringtone or the system default.
 */
package com.oblanex.library.achievements.tasks;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.oblanex.library.R;
import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;

import java.lang.ref.WeakReference;

public class ChallengeNotificationTask extends AsyncTask<Achievement, Integer, Boolean> {
	private static WeakReference<Context> staticContext;
    private WeakReference<Context> context;
	private NotificationManager notificationManager;
	private PrefsManager prefsManager;
	private SharedPreferences prefs, notifications;
	private Intent launchIntent;
	/**
	 * The same id names the channel created in setupChannel and the channel every notification is
	 * posted to; the two must match.
	 */
	private final static String NOTIFICATION_CHANNEL = "chal_notifications";

	
	/**
	 * getInstance is called with the context ahead of the static preference getters, the same
	 * order UpdateChallenges uses.
	 */
	public ChallengeNotificationTask(Context context) {
		this.context = new WeakReference<> (context);
		staticContext = this.context;
		prefsManager = PrefsManager.getInstance(context);
		prefs = PrefsManager.getPagePrefs();
		notifications = PrefsManager.getNotificationPrefs();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
			setupChannel();
		}
	}
	
	/**
	 * Takes effect only if called before the task runs, since sendNotification reads the field
	 * then.
	 */
	public void attachIntent(Intent launchActivity) {
		this.launchIntent = launchActivity;
	}

	@Override
	protected Boolean doInBackground(Achievement... param) {
		Achievement achievement = param[0];
		String key = achievement.getLogKey();
		long timestamp = 0l;
		if (notifications != null)
			timestamp = notifications.getLong(key, 0l);

		// The key is stored before sending, so a second run for the same challenge posts nothing.
		// Without notification preferences nothing is posted.
		if (notifications != null && timestamp == 0l) {
			//store that it was notified
			SharedPreferences.Editor editor = notifications.edit();
			editor.putLong(key, System.currentTimeMillis());
			editor.apply();
			
			sendNotification(achievement);
		}

		return null;
	}

	private void sendNotification(Achievement achievement) {
		PendingIntent contentIntent;
		long when = System.currentTimeMillis();
		if (launchIntent != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT means each new pending intent replaces the
			// extras of the previous one from this task.
			contentIntent = PendingIntent.getActivity(context.get(), 0,
					launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent intent;
			PackageManager manager = context.get().getPackageManager();
			intent = manager.getLaunchIntentForPackage(context.get().getPackageName());
			contentIntent = PendingIntent.getActivity(context.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		Uri ringtone = null;

		String ringtonePref = PrefsManager.getDefaultPrefs().getString("pref_ringtone", null);
		// A missing preference means the system's default notification sound; otherwise the saved
		// URI is resolved to its position in the RingtoneManager list and that entry's URI is
		// used.
		if (ringtonePref == null) {
			ringtone = RingtoneManager.getActualDefaultRingtoneUri(context.get(), RingtoneManager.TYPE_NOTIFICATION);
		} else {
			RingtoneManager ringtoneManager = new RingtoneManager(context.get());
			int position = ringtoneManager.getRingtonePosition(Uri.parse(ringtonePref));
			ringtone = ringtoneManager.getRingtoneUri(position);
			// The lookup leaves the manager's cursor open.
			ringtoneManager.getCursor().close();
		}

		// On Android 8.0 and later sound and vibration come from the channel; setSound and
		// setVibrate apply on older versions. The pattern waits 1 s, vibrates 1 s, pauses 1 s,
		// vibrates 1 s, then pauses 2 s.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.get(), NOTIFICATION_CHANNEL)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setSmallIcon(achievement.getThumb())
				.setContentTitle(achievement.getName())
				.setContentText(context.get().getResources().getString(R.string.challenge_unlocked_notification, achievement.getName()))
				.setWhen(when)
				.setSound(ringtone)
				.setVibrate(new long[] {1000l, 1000l, 1000l, 1000l, 2000l});

		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		// bigLargeIcon(null) hides the large icon in the expanded view, so the icon shows once as
		// the big picture rather than twice.
		style.bigPicture(BitmapFactory.decodeResource(context.get().getResources(), achievement.getIcon()))
		.bigLargeIcon(null)
		.setBigContentTitle(achievement.getName())
		.setSummaryText(context.get().getResources().getString(R.string.challenge_unlocked_notification, achievement.getName()));
		// The collapsed notification shows the same icon resource as the large icon.
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), achievement.getIcon())); 
		notificationBuilder.setStyle(style);

		// The fixed id 11 makes each new challenge notification replace one still showing from an
		// earlier unlock.
		notificationManager.notify(11, notificationBuilder.build());
	}
	
	/**
	 * Android keeps the sound and vibration of a channel that already exists, so later ringtone
	 * changes do not reach it; rerunning this mainly refreshes the name and description.
	 */
	@TargetApi(26)
	private void setupChannel() {
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);

		String name = context.get().getResources().getString(R.string.notification_channel_challenge);
		String description = context.get().getResources().getString(R.string.notification_channel_challenge_desc);
		
		Uri ringtone = null;

		String ringtonePref = PrefsManager.getDefaultPrefs().getString("pref_ringtone", null);
		if (ringtonePref == null) {
			ringtone = RingtoneManager.getActualDefaultRingtoneUri(context.get(), RingtoneManager.TYPE_NOTIFICATION);
		} else {
			RingtoneManager ringtoneManager = new RingtoneManager(context.get());
			int position = ringtoneManager.getRingtonePosition(Uri.parse(ringtonePref));
			ringtone = ringtoneManager.getRingtoneUri(position);
			// The lookup leaves the manager's cursor open.
			ringtoneManager.getCursor().close();
		}
		
		NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
		AudioAttributes.Builder builder = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
		
		channel.setSound(ringtone, builder.build());
		channel.setDescription(description);
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		channel.enableVibration(true);
		// Values alternate off and on in milliseconds: 100 ms wait, 200 ms vibrate, 300 ms pause,
		// and so on.
		channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		notificationManager.createNotificationChannel(channel);
	}
	
}
