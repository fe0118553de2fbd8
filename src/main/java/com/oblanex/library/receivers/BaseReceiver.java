/*
 * Turns an alarm broadcast into one status-bar notification, and subclasses supply its text, icons
 * and tap target through the abstract getters. onReceive loads the preference stores into the two
 * fields and then picks one of three builders from the intent action. Each builder gathers a
 * title, message and pending intent and passes them to sendNotification, which adds sound,
 * vibration and priority and posts the result under a fixed id. The sound lookup reads
 * defaultPreferences, so it relies on onReceive having assigned that field first.
 */
package com.oblanex.library.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.oblanex.library.R;
import com.oblanex.library.helpers.PrefsManager;

/**
 * Class for handling the notification receipts from alarms.
 */

public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * Both fields are reassigned on every onReceive before any notification is built; below
     * Android O, getNotificationSound reads the saved tone from this one.
     */
    public SharedPreferences defaultPreferences;
    public SharedPreferences pagePreferences;

    public abstract String getUpdateMessage(Context context);
    public abstract String getMessage(Context context);
    public abstract String getNotificationTitle(Context context);
    public abstract int getSmallIcon();
    public abstract Bitmap getLargeIcon(Context context);
    public abstract Bitmap getLargeCircleIcon(Context context);
    public abstract PendingIntent getPendingIntent(Context context);

    /**
     * Channel id handed to the builder; on Android O and later the channel's own settings decide
     * sound, vibration and importance.
     */
    public String getNotificationChannel() {
        return "reminder_notifications";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the default preferences
        PrefsManager.getInstance(context);
        // PrefsManager.getInstance is called just before this for its effect only; its return
        // value is dropped and both stores are then read through the static getters.
        defaultPreferences = PrefsManager.getDefaultPrefs();
        pagePreferences = PrefsManager.getPagePrefs();
        // Get whether the reminder notifications are enabled
        boolean reminderNotificationsEnabled = defaultPreferences.getBoolean("notifications_enabled", true);
        // Get whether or not to show daily or goal notifications.
        String type = intent.getAction();
        // A null action falls back to the reminder path, the same as an unrecognised action
        // string.
        if (type != null) {
            // Determine which message to show.
            switch (type) {
                // The daily update and goal-complete notifications go out without checking
                // notifications_enabled; only the reminder path honours it, and a missing key
                // counts as enabled.
                case "com.oblanex.alarms.DAILY":
                    sendDailyUpdateNotification(context);
                    break;
                case "com.oblanex.alarms.COMPLETE":
                    sendDailyCompleteNotification(context);
                    break;
                // REMINDER has no branch of its own and shares the default case.
                case "com.oblanex.alarms.REMINDER":
                default:
                    sendNormalNotification(context, reminderNotificationsEnabled);
                    break;
            }
        } else {
            sendNormalNotification(context, reminderNotificationsEnabled);
        }
    }

    /**
     * Sends a normal notification.
     */
    private void sendNormalNotification(Context context, boolean reminderNotificationsEnabled){
        // If the reminder notifications are enabled, send a reminder notification.
        if (reminderNotificationsEnabled) {
            // When reminders are off nothing is posted, so any notification already showing is
            // left as it is.
            String message = getMessage(context);
            PendingIntent pendingNotification = getPendingIntent(context);
            sendNotification(context, pendingNotification, message, getNotificationTitle(context), null);
        }
    }

    /**
     * Send a notification to indicate that the user has completed their daily goal
     * or achievement.
     */
    private void sendDailyCompleteNotification(Context context) {
        PendingIntent pendingNotification = getPendingIntent(context);
        String message = context.getResources().getString(R.string.goal_complete_notification_message);
        String notificationTitle = context.getResources().getString(R.string.goal_complete_notification_title);
        Bitmap largeIcon = getLargeIcon(context);
        // The expanded view shows the large icon as the picture and the circle icon in its header,
        // and the message doubles as the summary text.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(largeIcon)
                .bigLargeIcon(getLargeCircleIcon(context))
                .setSummaryText(message);
        sendNotification(context, pendingNotification, message, notificationTitle, bigPictureStyle);
    }

    /**
     * Sends a notification to the user if they haven't met their daily goals.
     * @param context the context.
     */
    private void sendDailyUpdateNotification(Context context) {
        PendingIntent pendingNotification = getPendingIntent(context);
        String message = getUpdateMessage(context);
        String notificationTitle = context.getResources().getString(R.string.goal_not_met_notification_title);
        sendNotification(context, pendingNotification, message, notificationTitle, null);
    }


    /**
     * Sends a notification to the user.
     *
     * @param context the context
     */
    private void sendNotification(Context context, PendingIntent pendingNotification, String message, String notificationTitle, NotificationCompat.BigPictureStyle bigPictureStyle){
        // Used only as the notification's displayed time through setWhen.
        long currentTime = System.currentTimeMillis();
        // Setup the notification sound.
        Uri notificationSound = getNotificationSound(context);
        // Setup the notification manager.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once the user taps it and the pending intent fires.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getNotificationChannel())
                .setAutoCancel(true)
                .setContentIntent(pendingNotification)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setTicker(notificationTitle)
                .setWhen(currentTime)
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(getLargeIcon(context))
                .setSound(notificationSound);
        if (bigPictureStyle != null) {
            // For the goal-complete style the circle bitmap replaces the large icon set above, so
            // both icon getters run for that case.
            notificationBuilder.setStyle(bigPictureStyle).setLargeIcon(getLargeCircleIcon(context));
        }
        // The vibration array alternates off and on times in milliseconds, starting with a pause:
        // 1000 off, 2000 on, 1000 off, 3000 on, 2000 off, 1000 on, 2000 off. On Android O and
        // later the channel settings take the place of this priority, sound and vibration.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 2000, 1000, 3000, 2000, 1000, 2000});
        // Every notification from this receiver uses id 32, so a new one replaces any still
        // showing from here.
        notificationManager.notify(32, notificationBuilder.build());
    }

    /**
     * Returns a notification sound URI for the current version given.
     */
    private Uri getNotificationSound(Context context) {
        Uri tone = null;
        // Below O the user's saved tone string is parsed; when none is stored, the default alarm
        // tone is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String toneString = defaultPreferences.getString("notification_tone", null);
            if (toneString != null) {
                tone = Uri.parse(toneString);
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // If the channel does not exist yet, control falls through to the default alarm
                // sound below.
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
        // Returns the alarm sound type, not the notification sound type, as the fallback tone.
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
    }

}
