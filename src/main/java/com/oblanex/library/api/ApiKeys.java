/*
 * Holds shared string constants used as JSON keys in request and response bodies and as preference
 * keys for the stored connection state. Keys containing %s are templates that ApiConnector fills
 * with an AppType value. Some names share a value: datesKey and firebaseDateKey are both "date",
 * and timeStampsKey and firebaseTimeKey are both "modified_timestamp". connectID serves both as a
 * preference key and as the key read from the connect reply.
 */
package com.oblanex.library.api;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class ApiKeys {
    /**
     * Production and dev base addresses; getApiUrl chooses between them unless a URL was set by
     * overrideUrl.
     */
    public static final String URL = "https://challenge-service.example/api/mobile/challenge/";
    public static final String DEV_URL = "https://qa1.challenge-service.example/api/mobile/challenge/";
    public static final String connectID = "connect_id";
    public static final String wasConnected = "was_connected";
    public static final String isConnected = "is_connected";
    public static final String lastWebSync = "last_web_sync";
    public static final String webChallengeStartDate = "web_challenge_start_date";
    public static final String webConnected = "web_connected";
    public static final String loginToken = "firebase_token";
    /**
     * One shared SimpleDateFormat instance for the whole program, producing dates such as
     * 2020-01-31 in the US locale.
     */
    public static final SimpleDateFormat logDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final String CONNECTION_PREFERENCES_UPDATED = "connection_prefs_updated";
    public static final String WEB_SYNC_STARTED = "web_sync_started";

    public static final String mobilePin = "mobile_pin_connect";
    /**
     * Filled by String.format with AppType val, for example update_water_connect_id.
     */
    public static final String setTypeConnectID = "update_%s_connect_id";
    public static final String timeStampsKey = "modified_timestamp";
    public static final String datesKey = "date";
    public static final String getTypeConnectID = "get_%s_connect_id";
    public static final String getGoalConnectID = "get_goals_connect_id";
    public static final String setGoalsConnectID = "set_goals_connect_id";
    public static final String getChallengeID = "challenge_id_connect_id";
    public static final String getChallengeStartDate = "challenge_start_date_connect_id";
    public static final String isConnectedKey = "is_connected_connect_id";

    public static final String API_NOT_INITIALIZED = "Check Api Connection cannot be run until after the ApiConnector " +
            "has been established. " +
            "Please use \"new ApiConnector([Context]context)\" first, or force an API endpoint with " +
            "\"ApiConnector.overrideUrl([String]url)\".";

    /**
     * Message given to the error listener by every data call that finds no stored connect ID.
     */
    public static final String NO_CONNECT_ID = "No Connect ID could be found.";

    public static final String challengeIDResponse = "challenge_id";
    public static final String challengeStartDateResponse = "challenge_start_date";
    public static final String dailyGoalResponse = "dailyGoal";

    public static final String firebaseDateKey = "date";
    public static final String firebaseTimeKey = "modified_timestamp";
    public static final String firebaseNotificationTypeKey = "type";
    public static final String firebaseTrackKey = "tracked";
    public static final String firebaseRewardKey = "reward";
    public static final String tokenKey = "token";
}
