package com.oblanex.vo.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.WelcomeActivity;

/**
 * The texts, icons and tap target of the reminder and goal notifications, shared by VegService
 * and AlarmReceiver.
 */
public class NotificationContent {

    public static final int SMALL_ICON = R.drawable.ic_launcher;

    public static String getMessage(Context context) {
        PrefsManager.getInstance(context);
        return PrefsManager.getDefaultPrefs().getString(Keys.notificationMessage, Keys.defaultNotificationMessage);
    }

    /**
     * Says how much of today's goal is still to eat, e.g. goal 3 and 1.5 logged gives 1 ½ cups.
     */
    public static String getUpdateMessage(Context context) {
        PrefsManager.getInstance(context);
        float goal = PrefsManager.getDefaultPrefs().getFloat(Keys.goal, Keys.defaultGoalAmount);
        float eaten = PrefsManager.getLogPrefs().getFloat(Keys.logDateFormat.format(System.currentTimeMillis()), 0);
        float left = goal - eaten;
        if (left <= 0) {
            return context.getString(R.string.goal_complete_notification_message);
        }
        String amount = Utils.getDisplayString(context, (int) Math.floor(left), left % 1);
        return context.getString(R.string.goal_update_notification_message, amount);
    }

    public static String getNotificationTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    public static Bitmap getLargeIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_large);
    }

    public static Bitmap getLargeCircleIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_circle);
    }

    /**
     * Opens the app at its launcher activity, which forwards a returning user to the main screen.
     */
    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
