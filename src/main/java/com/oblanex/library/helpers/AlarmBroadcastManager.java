/*
 * Schedules and cancels reminder and daily work, using JobScheduler jobs on Android O and later
 * and AlarmManager broadcasts on earlier versions. On O and later a job runs the given
 * BaseJobService subclass and carries the action string in its extras under ALARM_TYPE. Before O
 * the action becomes the Intent action of a broadcast PendingIntent. Job ids and PendingIntent
 * request codes decide which pending work a new schedule replaces and which work a cancel removes.
 */
package com.oblanex.library.helpers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.oblanex.library.services.BaseJobService;

import java.util.Calendar;

public class AlarmBroadcastManager {

    /**
     * Intent actions, also stored as ALARM_TYPE in job extras; DAILY_UPDATE_CHANNEL is the only
     * action that gets its own repeating job id and its own cancel call.
     */
    public static final String BROADCAST_CHANNEL = "com.oblanex.alarms.REMINDER";
    public static final String DAILY_UPDATE_CHANNEL = "com.oblanex.alarms.DAILY";
    public static final String DAILY_COMPLETE_CHANNEL = "com.oblanex.alarms.COMPLETE";

    /**
     * Single, repeating and repeating DAILY jobs use separate ids, so scheduling or cancelling one
     * leaves the others in place.
     */
    public static final int SINGLE_ALARM_ID = 1;
    public static final int REPEATING_ALARM_ID = 2;
    public static final int DAILY_ALARM_ID = 3;
    /**
     * Request codes for the two broadcast PendingIntents below, which keep the reminder broadcast
     * apart from broadcasts built with an explicit action.
     */
    public static final int CHANNEL_ID = 11;
    public static final int SECONDARY_CHANNEL = 32;

    /**
     * Extras key under which each scheduled job stores its action.
     */
    public static final String ALARM_TYPE = "alarm_type";

    public static final int NOTIFICATION_ID = 8;

    /**
     * Removes both repeating jobs, ids 2 and 3, but leaves the single job with id 1. Before O it
     * cancels the reminder broadcast and the DAILY_UPDATE_CHANNEL broadcast.
     */
    public static void cancelAlarm(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(REPEATING_ALARM_ID);
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(DAILY_ALARM_ID);
        } else {
            PendingIntent pendingIntent = getPendingIntent(context);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.cancel(pendingIntent);
                manager.cancel(getPendingIntent(context, DAILY_UPDATE_CHANNEL));
            }
        }
    }

    /**
     * Before O this cancels the same PendingIntent that the reminder form of setRepeating
     * schedules, because both come from getPendingIntent(context).
     */
    public static void cancelSingleAlarm(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(SINGLE_ALARM_ID);
        } else {
            PendingIntent pendingIntent = getPendingIntent(context);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
    }

    /**
     * On O and later the job keeps the target time as given; a target that has passed gives zero
     * latency in scheduleJob. Before O a target that has passed is moved forward by one day on the
     * caller's Calendar object itself.
     */
    public static void setSingleAlarm(Context context, Calendar target,
                                      Class<? extends BaseJobService> type) {
        cancelSingleAlarm(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleJob(context, target, type, BROADCAST_CHANNEL);
        } else {
            PendingIntent pendingIntent = getPendingIntent(context);
            // Cancels the repeating reminder and daily alarms before the single alarm is set.
            cancelAlarm(context);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            //A target that already passed fires the next day instead
            if (target.compareTo(now) <= 0) {
                target.add(Calendar.DAY_OF_YEAR, 1);
            }
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.set(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * Unlike the overload above, a target that has passed is handed on unchanged. Before O it uses
     * the action's own PendingIntent.
     */
    public static void setSingleAlarm(Context context, Calendar target, Class<? extends BaseJobService> type, String action) {
        cancelSingleAlarm(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleJob(context, target, type, action);
        } else {
            PendingIntent pendingIntent = getPendingIntent(context, action);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.set(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void scheduleJob(Context context, Calendar target,
                                   Class<? extends BaseJobService> service, String action) {
        ComponentName name = new ComponentName(context, service);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(ALARM_TYPE, action);
        long now = System.currentTimeMillis();
        long targetTime = target.getTimeInMillis();
        // Milliseconds from now, e.g. a target 30 minutes ahead gives 1,800,000. A target of
        // "now" taken a moment ago runs at once rather than with a negative latency.
        long delay = Math.max(0, targetTime - now);

        // Every one-shot job uses SINGLE_ALARM_ID, so scheduling another replaces the one still
        // pending, whatever its action.
        JobInfo jobInfo = new JobInfo.Builder(SINGLE_ALARM_ID, name)
                .setMinimumLatency(delay)
                .setExtras(bundle)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void scheduleRepeatingJob(Context context, Calendar target, int dayInterval,
                                            Class<? extends BaseJobService> service, String action) {
        ComponentName name = new ComponentName(context, service);
        PersistableBundle bundle = new PersistableBundle();
        // The period is whole days, e.g. dayInterval 2 gives 172,800,000 ms.
        bundle.putString(ALARM_TYPE, action);

        // Only DAILY_UPDATE_CHANNEL gets DAILY_ALARM_ID. The reminder and every other action share
        // REPEATING_ALARM_ID, and scheduling a job with an id already in use replaces that job.
        // The target argument is not used in this method.
        JobInfo jobInfo = new JobInfo.Builder(DAILY_UPDATE_CHANNEL.equals(action) ? DAILY_ALARM_ID : REPEATING_ALARM_ID, name)
                .setPeriodic(dayInterval * 24L * 60 * 60 * 1000)
                .setExtras(bundle)
                .setPersisted(true)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    /**
     * Clears both repeating alarms first and then sets the reminder to repeat every dayInterval
     * days, starting at target before O.
     */
    public static void setRepeating(Context context, Calendar target, int dayInterval,
                                    Class<? extends BaseJobService> type) {
        cancelAlarm(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleRepeatingJob(context, target, dayInterval, type, BROADCAST_CHANNEL);
        } else {
            PendingIntent pendingIntent = getPendingIntent(context);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(),
                        dayInterval * 24L * 60 * 60 * 1000, pendingIntent);
            }
        }
    }

    /**
     * Sets a repeating alarm beside the reminder: it replaces only an alarm of the same action.
     */
    public static void setRepeating(Context context, Calendar target, int dayInterval,
                                    Class<? extends BaseJobService> type, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleRepeatingJob(context, target, dayInterval, type, action);
        } else {
            PendingIntent pendingIntent = getPendingIntent(context, action);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(),
                        dayInterval * 24L * 60 * 60 * 1000, pendingIntent);
            }
        }
    }

    /**
     * The request code and action are the same on every call, so each call refers to the same
     * broadcast, and FLAG_UPDATE_CURRENT updates it instead of creating a second one.
     */
    public static PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, CHANNEL_ID,
                new Intent(BROADCAST_CHANNEL), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcasts are told apart only by their action here, because the request code is always
     * SECONDARY_CHANNEL.
     */
    public static PendingIntent getPendingIntent(Context context, String action) {
        return PendingIntent.getBroadcast(context, SECONDARY_CHANNEL,
                new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
