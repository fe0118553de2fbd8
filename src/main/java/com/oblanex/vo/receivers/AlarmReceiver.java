/*
 * Supplies BaseReceiver with the notification text, title, icons and tap target, delegating every
 * override to NotificationContent. The alarm path therefore shows the same content as VegService.
 * getUpdateMessage reports how much of today's goal is left, or that it is complete, while
 * getMessage returns the saved reminder text.
 */
package com.oblanex.vo.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.oblanex.library.receivers.BaseReceiver;
import com.oblanex.vo.helpers.NotificationContent;

/**
 * Receives the reminder and goal alarms set below Android O.
 */
public class AlarmReceiver extends BaseReceiver {

    @Override
    public String getUpdateMessage(Context context) {
        return NotificationContent.getUpdateMessage(context);
    }

    @Override
    public String getMessage(Context context) {
        return NotificationContent.getMessage(context);
    }

    @Override
    public String getNotificationTitle(Context context) {
        return NotificationContent.getNotificationTitle(context);
    }

    @Override
    public int getSmallIcon() {
        // A drawable resource id, unlike the large icons, which are decoded bitmaps.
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

    @Override
    public PendingIntent getPendingIntent(Context context) {
        return NotificationContent.getPendingIntent(context);
    }
}
