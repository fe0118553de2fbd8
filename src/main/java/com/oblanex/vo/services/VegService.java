/*
 * Gives BaseJobService its notification content by forwarding each override to
 * NotificationContent, so it shares texts, icons and tap target with AlarmReceiver. It also
 * answers getBigLargeIcon, which AlarmReceiver does not, by reusing the square large icon instead
 * of a separate image.
 */
package com.oblanex.vo.services;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.oblanex.library.services.BaseJobService;
import com.oblanex.vo.helpers.NotificationContent;

/**
 * Runs the reminder and goal jobs that AlarmBroadcastManager schedules.
 */
public class VegService extends BaseJobService {

    @Override
    public String getMessage(Context context) {
        return NotificationContent.getMessage(context);
    }

    @Override
    public String getUpdateMessage(Context context) {
        return NotificationContent.getUpdateMessage(context);
    }

    @Override
    public String getNotificationTitle(Context context) {
        return NotificationContent.getNotificationTitle(context);
    }

    @Override
    public int getSmallIcon() {
        return NotificationContent.SMALL_ICON;
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        return NotificationContent.getLargeIcon(context);
    }

    @Override
    public Bitmap getLargeCircleIcon(Context context) {
        return NotificationContent.getLargeCircleIcon(context);
    }

    /**
     * Same square image as getLargeIcon; each call decodes the resource again into a new bitmap.
     */
    @Override
    public Bitmap getBigLargeIcon(Context context) {
        return NotificationContent.getLargeIcon(context);
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        return NotificationContent.getPendingIntent(context);
    }
}
