/*
 * Opens six SharedPreferences files once and hands them out through static and instance getters.
 * The first call to getInstance stores the files in static fields. Until that call every getter
 * returns null. Later calls to getInstance return the same instance and ignore the Context they
 * are given. It also keeps the first-launch flag in memory and in the page preferences.
 */
package com.oblanex.library.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public class PrefsManager {

    /**
     * Starts as true, is loaded from the page preferences when the instance is built, and is
     * written by setFirstLaunch.
     */
    public static boolean IS_FIRST_LAUNCH = true;

    private static SharedPreferences PAGE_PREFS;
    private static SharedPreferences LOG_PREFS;
    private static SharedPreferences TIME_PREFS;
    private static SharedPreferences CHALLENGE_PREFS;
    private static SharedPreferences NOTIFICATION_PREFS;
    private static SharedPreferences DEFAULT_PREFS;

    private static PrefsManager INSTANCE;

    /**
     * Private, so only getInstance builds it. The first-launch flag defaults to true when nothing
     * is stored.
     */
    private PrefsManager(@NonNull Context context) {
        PAGE_PREFS = context.getSharedPreferences(LogKeys.PAGE_PREFS, Context.MODE_PRIVATE);
        LOG_PREFS = context.getSharedPreferences(LogKeys.TRACK_PREFS, Context.MODE_PRIVATE);
        TIME_PREFS = context.getSharedPreferences(LogKeys.TIME_PREFS, Context.MODE_PRIVATE);
        CHALLENGE_PREFS = context.getSharedPreferences(LogKeys.CHALLENGE_PREFS, Context.MODE_PRIVATE);
        NOTIFICATION_PREFS = context.getSharedPreferences(LogKeys.NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        DEFAULT_PREFS = PreferenceManager.getDefaultSharedPreferences(context);

        //First launch is special to store if this is a first time user
        //Defaults to true until changed
        IS_FIRST_LAUNCH = PAGE_PREFS.getBoolean(LogKeys.IS_FIRST_LAUNCH, true);
    }


    /**
     * Checks the instance once without the lock and once inside it, so an instance built by
     * another thread is not replaced.
     */
    public static PrefsManager getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (PrefsManager.class) {
                if (INSTANCE == null) INSTANCE = new PrefsManager(context);
            }
        }
        return INSTANCE;
    }

    public SharedPreferences getPage() {
        return PAGE_PREFS;
    }

    public SharedPreferences getLogs() {
        return LOG_PREFS;
    }

    public SharedPreferences getTimes() {
        return TIME_PREFS;
    }

    public SharedPreferences getChallenges() {
        return CHALLENGE_PREFS;
    }

    public SharedPreferences getNotifications() {
        return NOTIFICATION_PREFS;
    }

    public SharedPreferences getDefault() {
        return DEFAULT_PREFS;
    }

    /**
     * The order differs from getAllPrefs: here DEFAULT_PREFS is last, there it is fourth.
     */
    public SharedPreferences[] getAll() {
        return new SharedPreferences[]{PAGE_PREFS, LOG_PREFS, TIME_PREFS, CHALLENGE_PREFS, NOTIFICATION_PREFS, DEFAULT_PREFS};
    }

    /**
     * Needs getInstance to have run first, because getPagePrefs returns null until then and edit()
     * would throw a NullPointerException.
     */
    public static void setFirstLaunch(@NonNull boolean isFirstLaunch) {
        IS_FIRST_LAUNCH = isFirstLaunch;
        SharedPreferences.Editor editor = getPagePrefs().edit();
        editor.putBoolean(LogKeys.IS_FIRST_LAUNCH, isFirstLaunch);
        editor.apply();
    }

    public static SharedPreferences[] getAllPrefs() {
        return new SharedPreferences[]{PAGE_PREFS, LOG_PREFS, TIME_PREFS, DEFAULT_PREFS, CHALLENGE_PREFS, NOTIFICATION_PREFS};
    }

    /**
     * The static getters return the same objects as the instance getters above.
     */
    public static SharedPreferences getPagePrefs() {
        return PAGE_PREFS;
    }

    public static SharedPreferences getLogPrefs() {
        return LOG_PREFS;
    }

    public static SharedPreferences getTimePrefs() {
        return TIME_PREFS;
    }

    public static SharedPreferences getDefaultPrefs() {
        return DEFAULT_PREFS;
    }

    public static SharedPreferences getChallengePrefs(){
        return CHALLENGE_PREFS;
    }

    public static SharedPreferences getNotificationPrefs() {
        return NOTIFICATION_PREFS;
    }

}
