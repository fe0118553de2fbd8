/*
 * This test sends each alarm broadcast to the app and reads back notification 32, which every
 * action here posts or replaces. receive cancels every notification first, so a broadcast that
 * posts nothing reads as null. The goal and today's log are written before the DAILY action,
 * because its text reports the cups still needed.
 */
package com.oblanex.vo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblanex.vo.TestApp;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.helpers.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The alarms' broadcasts below Android O: each action posts its own notification 32.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Context context;
    /**
     * Read through its shadow, which keeps the posted notifications by id.
     */
    private NotificationManager notifications;

    @Before
    public void freshInstall() throws Exception {
        TestApp.freshInstall();
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PrefsManager instance is created so that the static pref getters used in the tests
        // can be called.
        PrefsManager.getInstance(context);
    }

    @Test
    public void eachActionPostsItsNotification() {
        // A 2.5 goal with 1 cup logged today leaves 1.5, shown as "1 ½".
        PrefsManager.getDefaultPrefs().edit().putFloat(Keys.goal, 2.5f).commit();
        PrefsManager.getLogPrefs().edit().putFloat(Keys.logDateFormat.format(System.currentTimeMillis()), 1f).commit();

        Notification daily = receive("com.oblanex.alarms.DAILY");
        assertEquals("Daily goal not met yet", title(daily));
        assertEquals("1 ½ cups of vegetables left to reach today's goal.", text(daily));

        Notification complete = receive("com.oblanex.alarms.COMPLETE");
        assertEquals("Daily goal met", title(complete));
        assertEquals("You met today's vegetable goal!", text(complete));

        Notification reminder = receive("com.oblanex.alarms.REMINDER");
        assertEquals("Veg Out", title(reminder));
        // With no message saved, the reminder uses the default message from Keys.
        assertEquals(Keys.defaultNotificationMessage, text(reminder));

        PrefsManager.getDefaultPrefs().edit().putString(Keys.notificationMessage, "Eat your greens").commit();
        // The old Settings screen's alarm names the receiver and carries no action.
        assertEquals("Eat your greens", text(receive(new Intent().setClass(context, AlarmReceiver.class))));

        PrefsManager.getDefaultPrefs().edit().putBoolean(Keys.notificationsEnabled, false).commit();
        // With reminders switched off, the REMINDER action posts nothing.
        assertNull(receive("com.oblanex.alarms.REMINDER"));
    }

    private Notification receive(String action) {
        return receive(new Intent(action));
    }

    private Notification receive(Intent intent) {
        // Cancels first so that a notification left from a previous action cannot be read back as
        // this one's.
        notifications.cancelAll();
        context.sendBroadcast(intent);
        // Broadcasts reach the receiver on the main looper, so it is drained before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(32);
    }

    private static String title(Notification notification) {
        // Fails with a NullPointerException if the notification has no title extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
