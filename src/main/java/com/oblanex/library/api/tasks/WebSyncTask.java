package com.oblanex.library.api.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanex.library.api.ApiConnector;
import com.oblanex.library.api.ApiError;
import com.oblanex.library.api.ApiKeys;
import com.oblanex.library.api.Base64Request;
import com.oblanex.library.helpers.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebSyncTask is used to comprehensively sync local and cloud data
 * <br>
 * WebSync asks the server for the logs stored for this device's connect id.<br>
 * The server will return the logs with timestamp (last modified date) information for comparison.
 * <br>
 * This data is packaged in JSON Arrays with identical indexes of date, timestamp, and local data
 * (like the challenge app type value such as weight, distance, etc.)
 * <br>
 * Once this data is received, the app will check differences between the local data and cloud data
 * (and their respective timestamps). Depending on the following conditions, data either gets updated
 * locally or on the web respectively<br>
 * 1. The only data that exists is on local, prompting a cloud update
 * <br>
 * 2. The only data that exists is on the web prompting a local update
 * <br>
 * 3. The data is found in both areas and either the local is more recently added (#cloud update) or
 * the cloud is more recent (#local update)
 * <br>
 * 4. No data exists at any location
 * <br>
 * - SPECIAL NOTE: If both timestamps exist and they are the same, i.e. they were updated at the
 * same time, the local data is assumed to be correct and is uploaded to the web.
 * <br><br>
 * If the app specifies a completion listener, the source will be returned indicating if the data
 * was updated from the web or not
 */

public class WebSyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * This one formatter both parses server dates and builds the preference keys, so a day's key
     * is whatever it prints for that day.
     */
    private SimpleDateFormat formatter = ApiKeys.logDateFormatter;
    private RequestQueue queue;
    private OnComplete completeListener;
    /**
     * Set when a server entry is taken into local data: a day with no local timestamp, or a newer
     * server value for an existing day.
     */
    private boolean dataUpdatedFromWeb = false;
    private OnError errorListener;

    public WebSyncTask(@Nullable OnComplete completeListener, @Nullable OnError errorListener) {
        this.queue = ApiConnector.getQueue();
        this.completeListener = completeListener;
        this.errorListener = errorListener;
    }

    public WebSyncTask() {
        this(null, null);
    }

    /**
     * Parses the lookup reply into three parallel arrays indexed by entry. A reply without
     * "modified_timestamp", or any parse failure, counts as an empty cloud, so checkAndUpdate then
     * uploads all local logs.
     */
    Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Long[] timestamp;
            String[] dates;
            Float[] data;
            try {
                if (response.has("modified_timestamp")) {
                    JSONArray datesArray = response.getJSONArray("date");
                    // The timestamps' length bounds the loop below, so the date and value arrays
                    // are read at the same indexes.
                    JSONArray timestampArray = response.getJSONArray("modified_timestamp");
                    JSONArray appTypeArray = response.getJSONArray(ApiConnector.appType.getVal());
                    timestamp = new Long[timestampArray.length()];
                    dates = new String[datesArray.length()];
                    data = new Float[appTypeArray.length()];

                    // Timestamps must arrive as Long, dates as strings and values as numeric
                    // strings. A wrong type, or a date or value array shorter than the timestamps,
                    // throws and is caught below.
                    for (int i = 0; i < timestamp.length; i++) {
                        if (timestampArray.get(i) != null)
                            timestamp[i] = (Long) timestampArray.get(i);
                        if (datesArray.get(i) != null)
                            dates[i] = (String) datesArray.get(i);
                        if (appTypeArray.get(i) != null)
                            data[i] = Float.valueOf((String) appTypeArray.get(i));
                    }
                } else {
                    timestamp = new Long[0];
                    dates = new String[0];
                    data = new Float[0];
                }
            } catch (Exception e) {
                timestamp = new Long[0];
                dates = new String[0];
                data = new Float[0];
            }
            checkAndUpdate(timestamp, dates, data);
        }
    };

    Response.ErrorListener error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (errorListener != null)
                errorListener.error(new ApiError(error));
        }
    };

    @Override
    protected Void doInBackground(Void... params) {
        // Ends without calling either listener.
        if (!ApiConnector.isInitialized()) {
            Log.e("WebSyncTask", "Check Api Connection cannot be run until after the ApiConnector " +
                    "has been established. Please use \"new ApiConnector([Context]context)\" first, " +
                    "or force an API endpoint with \"ApiConnector.overrideUrl([String]url)\".");
            return null;
        }

        // With no connect id there is nothing to look up, so the task ends with no callback.
        String connectId = PrefsManager.getPagePrefs().getString("connect_id", null);
        if (connectId == null) {
            return null;
        }

        Map<String, String> values = new HashMap<>();
        // The key embeds the app type, e.g. a type value "weight" gives "get_weight_connect_id".
        values.put(String.format("get_%s_connect_id", ApiConnector.appType.getVal()), connectId);

        Base64Request base64Request = new Base64Request(Request.Method.POST,
                ApiConnector.getApiUrl(), new JSONObject(values), response, error);
        // Only queues the request. The reply reaches the listeners above after doInBackground has
        // returned.
        queue.add(base64Request);
        return null;
    }

    /**
     * checkAndUpdate() is the call which handles the logic to determine where the data needs to be updated
     *
     * @param timestamp  Long[] of timestamps from the server
     * @param dates      String[] of dates from the server
     * @param data       Float[] of data from the server
     */
    private void checkAndUpdate(Long[] timestamp, String[] dates, Float[] data) {
        SharedPreferences logPrefs = PrefsManager.getLogPrefs();
        SharedPreferences timePrefs = PrefsManager.getTimePrefs();

        // All three arrays must be non-empty; otherwise the cloud is treated as empty and the else
        // branch uploads local data.
        if (dates.length > 0 && timestamp.length > 0 && data.length > 0) {
            //All fields contain data
            //Collect the local entries that need to be uploaded to the web
            List<String> cloudEntryDates = new ArrayList<>();
            List<String> cloudEntryAppData = new ArrayList<>();
            List<String> cloudEntryTimestamp = new ArrayList<>();

            try {
                for (int i = 0; i < dates.length; i++) {
                    Date date = formatter.parse(dates[i]);
                    // The date is parsed and re-formatted so the key matches local keys. A result
                    // of 0 means the day has no local timestamp.
                    long localEntryTimestamp = timePrefs.getLong(formatter.format(date.getTime()), 0);
                    //Check if local data exists
                    if (localEntryTimestamp > 0) {
                        //Data exists locally. Check if timestamp associated with data is greater
                        //than local timestamp, meaning the local entry needs to be updated
                        if (timestamp[i] > localEntryTimestamp) {
                            //Data needs to be updated locally
                            updateEntryFromApi(formatter.format(date.getTime()),
                                    timestamp[i], data[i]);
                            dataUpdatedFromWeb = true;
                        } else {
                            //Local data is up to date (or more up to date), log it for web update
                            cloudEntryDates.add(formatter.format(date.getTime()));
                            cloudEntryTimestamp.add(String.valueOf(localEntryTimestamp));
                            cloudEntryAppData.add(String.valueOf(logPrefs.getFloat(formatter.format(date.getTime()), 0f)));
                        }

                    } else {
                        //Data was not found locally. Take entry from web and update locally
                        updateEntryFromApi(formatter.format(date.getTime()), timestamp[i], data[i]);
                        //Indicate that there was an update
                        dataUpdatedFromWeb = true;
                    }
                }
                //All data is checked. Update the cloud if needed, otherwise report completion if necessary
                if (cloudEntryDates.size() > 0) {
                    updateWeb(cloudEntryDates, cloudEntryTimestamp, cloudEntryAppData);
                } else if (completeListener != null) {
                    //Report whether data was taken from the web
                    Map<String, Object> values = new HashMap<>();
                    values.put("update_from_web", dataUpdatedFromWeb);

                    completeListener.complete(new JSONObject(values));
                }
            } catch (Exception e) {
                if (errorListener != null)
                    errorListener.error(new ApiError(e));
            }
        } else {
            //Nothing was found on the web this time around so all data was put on the web. If no data was logged locally, report completion
            Map<String, List<String>> localInfo = getLogEntries();
            if (localInfo.size() > 0) {
                updateWeb(localInfo.get("date"), localInfo.get("modified_timestamp"), localInfo.get(ApiConnector.appType.getVal()));
            } else if (completeListener != null) {
                completeListener.complete(new JSONObject(Collections.singletonMap("update_from_web", false)));
            }
        }
    }

    /**
     * Builds up a collection of lists containing log entries found
     * <br>
     * loops through each day from the starting date up to today<br>
     * Logs will be associated with the specific data values (like the challenge app type value such as weight, distance, etc.)<br>
     *
     * @return Map of each log by date
     */
    private Map<String, List<String>> getLogEntries() {
        // An unset start date gives 0, so the walk then begins at the epoch.
        long startDate = PrefsManager.getPagePrefs().getLong("web_challenge_start_date", 0);
        //Initialize calendars to loop through the times -> check dates, check if date exists, etc.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);

        SharedPreferences logPrefs = PrefsManager.getLogPrefs();
        SharedPreferences timePrefs = PrefsManager.getTimePrefs();

        List<String> dates = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<String> timestamps = new ArrayList<>();

        Map<String, List<String>> allLogs = new HashMap<>();

        //Loop through dates and add up data. If the date is successfully added to the list
        //add the value to another list. This should ideally make for fast additions and fetches this way
        for (int i = 0; calendar.getTimeInMillis() < System.currentTimeMillis(); i++) {
            c.add(Calendar.DAY_OF_YEAR, i);
            // Only days with a positive stored value are collected, and the three lists stay
            // aligned by index.
            float logged = logPrefs.getFloat(formatter.format(c.getTimeInMillis()), 0);
            if (logged > 0) {
                dates.add(formatter.format(c.getTimeInMillis()));
                values.add(String.valueOf(logged));
                timestamps.add(String.valueOf(timePrefs.getLong(formatter.format(c.getTimeInMillis()), 0)));
            }

            calendar.setTimeInMillis(c.getTimeInMillis());
            c.setTimeInMillis(startDate);
        }

        //If there is data, add it to the collection by attaching it to a predetermined key.
        if (dates.size() > 0) {
            allLogs.put("date", dates);
            allLogs.put("modified_timestamp", timestamps);
            allLogs.put(ApiConnector.appType.getVal(), values);
        }

        return allLogs;
    }


    /**
     * Used to update SharedPreferences from server response
     *
     * @param date      corresponding date String (in specified format 'yyyy-MM-dd') from server day of entry
     * @param timestamp Long timestamp designating when this entry was originally modified
     * @param value     The value at that day (could be weight, distance, etc.)
     */
    private void updateEntryFromApi(String date, long timestamp, float value) {
        SharedPreferences.Editor logEditor = PrefsManager.getLogPrefs().edit();
        SharedPreferences.Editor timeEditor = PrefsManager.getTimePrefs().edit();
        // Value and timestamp share the same date key in two separate preference files. apply()
        // writes them asynchronously.
        logEditor.putFloat(date, value);
        timeEditor.putLong(date, timestamp);
        logEditor.apply();
        timeEditor.apply();
    }


    /**
     * Used to update the web from what was found locally (only if that data does not exist in the
     * cloud at all or if the local data timestamp is not older than the cloud data timestamp)
     *
     * @param date      List of all local String dates the data needs to be uploaded for
     * @param timeStamp List of all Long time stamps to upload to web
     * @param logs      List of all values to indicate what should be uploaded to the web, such as weight, distance, etc.
     */
    private void updateWeb(List<String> date, List<String> timeStamp, List<String> logs) {
        // Sends the three parallel lists and the connect id in one request. The connect id is read
        // from preferences again at send time.
        Map<String, Object> values = new HashMap<>();
        values.put("date", date);
        values.put("modified_timestamp", timeStamp);
        values.put(ApiConnector.appType.getVal(), logs);
        values.put(String.format("get_%s_connect_id", ApiConnector.appType.getVal()),
                PrefsManager.getPagePrefs().getString("connect_id", ""));

        Base64Request request;
        request = new Base64Request(Request.Method.POST,
                ApiConnector.getApiUrl(),
                new JSONObject(values), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (completeListener != null) {
                    Map<String, Object> values = new HashMap<>();
                    // Also reports entries that came from the web in the same pass.
                    values.put("update_from_web", dataUpdatedFromWeb);

                    completeListener.complete(new JSONObject(values));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null)
                    errorListener.error(new ApiError(error));
            }
        });
        queue.add(request);
    }


    public interface OnComplete {
        void complete(JSONObject response);
    }

    public interface OnError {
        void error(ApiError error);
    }
}
