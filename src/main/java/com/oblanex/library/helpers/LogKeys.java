/*
 * Holds the shared string keys and date formats that name the SharedPreferences files, the
 * preference keys, the Intent extras and the notification keys used across the library. The log
 * date format also builds the keys under which each day's entry is stored.
 */
package com.oblanex.library.helpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogKeys {

    public static final String DATE_FORMAT_DISPLAY = "MMMM, dd yyyy";
    public static final String DATE_FORMAT_DISPLAY_SHORT = "MMMM, dd";
    public static final SimpleDateFormat pageDateFormat = new SimpleDateFormat(DATE_FORMAT_DISPLAY, Locale.US);
    public static final SimpleDateFormat pageDateShortFormat = new SimpleDateFormat(DATE_FORMAT_DISPLAY_SHORT, Locale.US);

    /**
     * Intent keys passed between activities
     */
    public static final String challengeExtra = "challenge";

    /**
     * Prefs keys are used to denote different info from shared storage
     */

    public static final String PAGE_PREFS = "Prefs";
    /**
     * File names that PrefsManager opens: TRACK_PREFS holds each day's value and TIME_PREFS holds
     * its modified time, both keyed by the logDateFormat string.
     */
    public static final String TRACK_PREFS = "logData";
    public static final String TIME_PREFS = "timePrefs";
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String USE_WEB_API = "use_web_api";
    public static final String challengeStartDate = "start_date";
    public static final String CHALLENGE_PREFS = "chalPrefs";

    /**
     * Format of the dates used as log entry keys
     */
    public static final String DATE_FORMAT_LOGS = "yyyy-MM-dd";
    /**
     * Zero-padded, fixed-length keys, so sorting them as text also sorts them by date.
     */
    public static final SimpleDateFormat logDateFormat = new SimpleDateFormat(DATE_FORMAT_LOGS, Locale.US);

    public static final String UPDATE_FROM_WEB = "update_from_web";

    /**
     * Notification type keys
     */
    public static final String NOTIFICATION_PREFS = "notiPrefs";

    //Keys to determine if notifications are enabled
    public static final String NOTIFICATION_REMINDER_CHANNEL = "reminder_notifications";
    public static final String notificationsEnabled = "notifications_enabled";
    public static final String notificationSound = "notification_tone";

    /**
     * Resolves to "reminder_notifications.group".
     */
    public static final String NOTIFICATION_GROUP = NOTIFICATION_REMINDER_CHANNEL + ".group";

    public static final String ALERT_TYPE_KEY = "alert_type";

    public static final String CHALLENGE_COMPLETE_KEY = "com.oblanex.alerts.CHALLENGE_COMPLETE";

    public static final String ALERT_TYPE_CHALLENGE_COMPLETE = "challenge_complete";

}
