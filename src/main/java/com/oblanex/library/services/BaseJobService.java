package com.oblanex.library.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.oblanex.library.R;
import com.oblanex.library.helpers.AlarmBroadcastManager;
import com.oblanex.library.helpers.PrefsManager;

/**
 * Class for handling sending notifications from a job scheduler.
 */
@TargetApi(26)
public abstract class BaseJobService extends JobService {

    public abstract String getMessage(Context context);
    public abstract String getUpdateMessage(Context context);
    public abstract String getNotificationTitle(Context context);
    public abstract int getSmallIcon();
    public abstract Bitmap getLargeIcon(Context context);
    public abstract Bitmap getLargeCircleIcon(Context context);
    public abstract Bitmap getBigLargeIcon(Context context);
    public abstract PendingIntent getPendingIntent(Context context);

    /**
     * Holds the extras of the most recent onStartJob call.
     */
    public PersistableBundle extras;

    public String getNotificationChannel() {
        return "reminder_notifications";
    }

    /**
     * Returns a notification sound URI for the current version given.
     */
    private Uri getNotificationSound(Context context) {
        // This runs only from onStartJob, after PrefsManager.getInstance has been given this
        // service.
        SharedPreferences defaultPrefs = PrefsManager.getDefaultPrefs();
        Uri tone = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String toneString = defaultPrefs.getString("notification_tone", null);
            if (toneString != null) {
                tone = Uri.parse(toneString);
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("reminder_notifications");
                if (notificationChannel != null) {
                    // The channel's sound is used as is, even when it has none.
                    return notificationChannel.getSound();
                }
            }
        }
        if (tone == null) {
            tone = getDefaultNotificationSound(context);
        }
        return tone;
    }

    /**
     * Gets the default sound URI from the given context.
     */
    private Uri getDefaultNotificationSound(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
    }

    /**
     * A missing or unrecognised alarm_type sends nothing. All work is done synchronously, so
     * returning false marks the job finished without a jobFinished call.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Get the extras out of the params.
        extras = params.getExtras();
        // Get an instance of the prefs manager
        PrefsManager.getInstance(this);
        String type = extras.getString("alarm_type");
        if ("com.oblanex.alarms.REMINDER".equals(type)) {
            Log.d("BaseJobService", "Sending normal notification.");
            sendNormalNotification();
        } else if ("com.oblanex.alarms.DAILY".equals(type)) {
            Log.d("BaseJobService", "Sending update notification.");
            sendDailyUpdateNotification();
        } else if ("com.oblanex.alarms.COMPLETE".equals(type)) {
            Log.d("BaseJobService", "Sending Complete Notification");
            sendDailyCompleteNotification();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule an interrupted run.
        return false;
    }

    private void sendDailyCompleteNotification() {
        long currentTime = System.currentTimeMillis();
        PendingIntent pendingNotification = getPendingIntent(this);
        String message = getResources().getString(R.string.goal_complete_notification_message);
        Bitmap largeIcon = getLargeIcon(this);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(largeIcon)
                .bigLargeIcon(getLargeCircleIcon(this))
                .setSummaryText(message);
        sendNotification(currentTime, message, pendingNotification, bigPictureStyle);
    }

    /**
     * Sends a notification to the user if they haven't met their daily goals.
     */
    private void sendDailyUpdateNotification() {
        long currentTime = System.currentTimeMillis();
        PendingIntent pendingNotification = getPendingIntent(this);
        String message = getUpdateMessage(this);
        sendNotification(currentTime, message, pendingNotification, null);
    }

    /**
     * Sends the normal notification to the user regarding their fitness logging.
     */
    private void sendNormalNotification(){
        // If the notifications are not enabled, cancel the reminder job instead.
        boolean notificationsEnabled = PrefsManager.getDefaultPrefs().getBoolean("notifications_enabled", false);

        // The default here is false, while the receiver defaults to true. With the key never
        // written, this path cancels the reminder job, whereas the receiver would notify.
        if (notificationsEnabled) {
            String message = getMessage(this);

            PendingIntent pendingNotification = getPendingIntent(this);
            sendNotification(System.currentTimeMillis(), message, pendingNotification, null);
        } else {
            cancelNotification();
        }
    }

    /**
     * Sends the notification to the user.
     *
     * @param currentTime the time.
     * @param message the message to send.
     * @param pendingNotification the pending intent to open.
     */
    private void sendNotification(long currentTime, String message, PendingIntent pendingNotification, NotificationCompat.BigPictureStyle bigPictureStyle) {
        // Setup the notification sound.
        Uri notificationSound = getNotificationSound(this);
        // Setup the notification manager.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Setup the notification builder.
        int smallIcon = getSmallIcon();

        // The title always comes from getNotificationTitle, so daily and complete notifications
        // share the reminder title here. Each notification is marked as its own group summary.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getNotificationChannel())
                .setAutoCancel(true)
                .setContentIntent(pendingNotification)
                .setContentTitle(getNotificationTitle(this))
                .setContentText(message)
                .setWhen(currentTime)
                .setSmallIcon(smallIcon)
                .setSound(notificationSound)
                .setGroup("reminder_notifications.group")
                .setGroupSummary(true);
        if (bigPictureStyle != null) {
            notificationBuilder.setStyle(bigPictureStyle).setLargeIcon(getLargeCircleIcon(this));
        }
        // The vibration pattern is a delay and then alternating on and off times in ms: wait 1000,
        // buzz 2000, pause 3000, buzz 1000, pause 2000, buzz 1000, for 10 s in all.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 2000, 3000, 1000, 2000, 1000});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(android.R.color.transparent));
        }
        // This id differs from the receiver's 32, so a job notification and a receiver notification
        // can show at the same time. Repeated job notifications replace each other.
        notificationManager.notify(AlarmBroadcastManager.NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Cancels the scheduled reminder job.
     */
    private void cancelNotification(){
        JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        // The id must match the one the reminder job was scheduled with, or this cancel has no
        // effect.
        jobScheduler.cancel(AlarmBroadcastManager.REPEATING_ALARM_ID);
    }
}
