/*
 * Sends Base64-encoded JSON POST requests through one shared Volley queue for a single app type,
 * and keeps the connection state in the page preferences from PrefsManager. connect() posts a PIN;
 * the shared responseListener stores the returned connect ID, then may start a WebSyncTask and
 * finally notifies the connect listener. Every later data call (updateApi, getApiData, goals,
 * challenge calls) reads that stored connect ID, builds a one-key request map and passes the reply
 * unchanged to per-call or default listeners. The queue, URL, dev flag and app type are static, so
 * all callers share them through the singleton from getInstance.
 */
package com.oblanex.library.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.oblanex.library.api.tasks.WebSyncTask;
import com.oblanex.library.helpers.LogKeys;
import com.oblanex.library.helpers.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static com.oblanex.library.api.ApiKeys.*;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ApiConnector {
    // Each constant's val fills the %s in the update and get key templates, and in updateApi it is
    // also the JSON key for the values list; for JDW the update key becomes
    // update_water_connect_id.
    public enum AppType {
        JDW("water"), DN("dance"), VEGOUT("vegetables"), SU("steps"), FF("fruit");

        public String getVal() {
            return val;
        }

        public String val;

        AppType(String val) {
            this.val = val;
        }
    }

    // Callback pair for the data calls, which take it per call or fall back to the defaults set
    // with setCompleteListener and setErrorListener(OnError).
    public interface OnComplete {
        void complete(JSONObject results);
    }

    public interface OnError {
        void error(ApiError error);
    }

    private static ApiConnector INSTANCE;
    private static RequestQueue sQueue;
    private static boolean initialized = false;
    private static String url;
    private static boolean urlOverridden = false;
    private static boolean devMode = false;
    // Static, so setAppType and the first getInstance call change it for every caller.
    public static AppType appType;
    // While true, each response reaching responseListener also starts a WebSyncTask.
    private boolean useWebSync = true;
    private boolean useFirebase = false;
    // Marks that the next shared-listener response should be read as a connect reply; only a reply
    // that contains the connect ID key clears it.
    private boolean isConnectRequest = true;


    private OnApiConnect connectListener;

    // Callback pair used only on the connect path (connect and the shared responseListener),
    // separate from OnComplete and OnError.
    public interface OnApiConnect {
        void onConnect(JSONObject data);
    }

    private OnComplete apiCompleteListener;
    private OnError apiErrorListener;
    private OnApiError errorListener;

    public interface OnApiError {
        void onError(ApiError error);
    }

    // Receives the results that syncComplete relays from every WebSyncTask this class starts.
    private WebSyncComplete webSyncCompleteListener;

    public interface WebSyncComplete {
        void complete(JSONObject data);
    }

    private WebSyncFailed webSyncFailedListener;

    public interface WebSyncFailed {
        void fail(ApiError error);
    }

    // An existing queue is kept, so a second construction cannot replace it. A URL given earlier
    // to overrideUrl stays.
    private ApiConnector(@NonNull Context context, @NonNull AppType appType) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context);
        }
        ApiConnector.appType = appType;

        setUrl();


        initialized = true;
    }

    // Only the first call builds the instance, so the context and appType of later calls are
    // ignored; use setAppType to change the type afterwards.
    public static ApiConnector getInstance(@NonNull Context context, @NonNull AppType appType) {
        if (INSTANCE == null) {
            synchronized (ApiConnector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiConnector(context, appType);
                }
            }
        }

        return INSTANCE;
    }

    public void connect(@NonNull String pin) {
        connect(pin, null, null);
    }

    // The listeners are stored in fields rather than passed to the request, so a second connect
    // before the first reply arrives replaces the listeners the first reply will use.
    public void connect(@NonNull String pin, OnApiConnect responseListener, OnApiError errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put(mobilePin, pin);

        isConnectRequest = true;

        this.connectListener = responseListener;
        this.errorListener = errorListener;

        sendRequest(map);
    }

    // Resets url to the dev or production address, unless a URL was given to overrideUrl.
    public void setDevMode(@NonNull boolean useDev) {
        devMode = useDev;
        setUrl();
    }

    public void setUseFirebase(@NonNull boolean useFirebase) {
        this.useFirebase = useFirebase;
    }

    // Sets urlOverridden so later setUrl calls, from setDevMode or the constructor, leave this URL
    // in place, and marks the class initialized even if no instance has been built.
    public void overrideUrl(@NonNull String url) {
        ApiConnector.url = url;
        urlOverridden = true;

        initialized = true;
    }

    public void setConnectListener(OnApiConnect connectListener) {
        this.connectListener = connectListener;
    }

    // Overload for the connect path; the OnError overload below sets the default listener for data
    // calls instead.
    public void setErrorListener(OnApiError listener) {
        this.errorListener = listener;
    }

    public void setCompleteListener(OnComplete apiCompleteListener) {
        this.apiCompleteListener = apiCompleteListener;
    }

    public void setErrorListener(OnError apiErrorListener) {
        this.apiErrorListener = apiErrorListener;
    }

    public void setWebSyncCompleteListener(WebSyncComplete l) {
        this.webSyncCompleteListener = l;
    }

    public void setWebSyncFailedListener(WebSyncFailed l) {
        this.webSyncFailedListener = l;
    }

    public void setAppType(AppType appType) {
        ApiConnector.appType = appType;
    }

    public boolean isUseWebSync() {
        return useWebSync;
    }

    public void setUseWebSync(@NonNull boolean useWebSync) {
        this.useWebSync = useWebSync;
    }

    public boolean isUseFirebase() {
        return useFirebase;
    }

    public void checkConnection() {
        checkConnection(null, null);
    }

    // Without a stored connect ID no request is sent: the listener gets was_connected and
    // is_connected both false at once, and with a null listener nothing happens at all.
    public void checkConnection(OnComplete complete, OnError errorListener) {
        String connectId = PrefsManager.getPagePrefs().getString(connectID, null);
        if (connectId != null) {
            checkForActive(connectId, complete, errorListener);
        } else {
            if (complete != null) {
                Map<String, Object> defaultMap = new HashMap<>();
                defaultMap.put(isConnected, false);
                defaultMap.put(wasConnected, false);
                complete.complete(new JSONObject(defaultMap));
            }
        }
    }

    // Unlike the other calls this reads the address through getApiUrl and reshapes the reply
    // instead of passing it on.
    public void checkForActive(@NonNull String connectId, OnComplete complete, OnError errorListener) {
        Map<String, Object> m = new HashMap<>();
        m.put(isConnectedKey, connectId);

        JSONObject object = new JSONObject(m);

        Base64Request<JSONObject> request = new Base64Request<>(Request.Method.POST, getApiUrl(), object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // With a null complete listener the reply is dropped, and errorListener is
                        // only called for network errors.
                        if (complete != null) {
                            try {
                                Map<String, Object> map = new HashMap<>();

                                // Reaching this point means the stored ID was accepted by the
                                // server, so was_connected is always true here.
                                map.put(wasConnected, true);
                                if (response.has(isConnected)) {
                                    // Only the integer 1 counts as connected: {"is_connected":1}
                                    // gives true, 0 or 2 give false, a missing key gives false,
                                    // and a value getInt cannot read throws and goes to
                                    // errorListener.
                                    map.put(isConnected, response.getInt(isConnected) == 1);
                                } else {
                                    map.put(isConnected, false);
                                }

                                complete.complete(new JSONObject(map));
                            } catch (Exception e) {
                                if (errorListener != null) {
                                    errorListener.error(new ApiError(e.getMessage()));
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.error(new ApiError(error));
                }
            }
        });

        sQueue.add(request);
    }

    // Both public sync entry points run the task even when useWebSync is false.
    public void performWebSync() {
        webSync();
    }

    public void syncWithWeb() {
        webSync();
    }

    public void updateApi(@NonNull String value, @NonNull String date) {
        updateApi(value, date, apiCompleteListener, apiErrorListener);
    }

    public void updateApi(@NonNull String value, @NonNull String date, OnComplete completeListener, OnError errorListener) {
        // The key is built from the current app type, for example update_water_connect_id for JDW,
        // and carries the stored connect ID, which may be null here because it is not checked.
        String setUrl = String.format(setTypeConnectID, appType.getVal());

        String connectId = PrefsManager.getPagePrefs().getString(connectID, null);
        Map<String, Object> map = new HashMap<>();

        map.put(setUrl, connectId);

        // Each list holds one entry, so one call sends one value with its date and the time of
        // sending in milliseconds.
        List<String> dates = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        List<String> values = new ArrayList<>();

        dates.add(date);
        values.add(value);
        times.add(System.currentTimeMillis());

        map.put(datesKey, dates);
        map.put(timeStampsKey, times);
        map.put(appType.getVal(), values);

        sendRequest(map, completeListener, errorListener);
    }

    public void getApiData() {
        getApiData(apiCompleteListener, apiErrorListener);
    }

    public void getApiData(OnComplete completeListener, OnError errorListener) {
        String connectId = PrefsManager.getPagePrefs().getString(connectID, null);

        // With no stored connect ID the error listener gets NO_CONNECT_ID and no request is sent;
        // this also holds for getGoals, setGoals, getChallengeID and an uncached
        // getChallengeStartDate.
        if (connectId == null) {
            if (errorListener != null) {
                errorListener.error(new ApiError(NO_CONNECT_ID));
            }
        } else {
            String getUrl = String.format(getTypeConnectID, appType.getVal());

            Map<String, Object> getMap = new HashMap<>();
            getMap.put(getUrl, connectId);

            sendRequest(getMap, completeListener, errorListener);
        }
    }

    public void getGoals() {
        getGoals(apiCompleteListener, apiErrorListener);
    }

    public void getGoals(OnComplete completeListener, OnError errorListener) {
        String connect_id = PrefsManager.getPagePrefs().getString(connectID, null);
        if (connect_id == null) {
            if (errorListener != null) {
                errorListener.error(new ApiError(NO_CONNECT_ID));
            }
        } else {
            Map<String, Object> getGoals = new HashMap<>();
            getGoals.put(getGoalConnectID, connect_id);

            sendRequest(getGoals, completeListener, errorListener);
        }
    }

    public void setGoals(@NonNull Map<String, Object> goals) {
        setGoals(goals, apiCompleteListener, apiErrorListener);
    }

    public void setGoals(@NonNull Map<String, Object> goals, OnComplete completeListener, OnError errorListener) {
        String connect_id = PrefsManager.getPagePrefs().getString(connectID, null);

        if (connect_id != null) {
            // Adds the connect ID to the caller's own map, so the map keeps that entry after the
            // call.
            goals.put(setGoalsConnectID, connect_id);

            sendRequest(goals, completeListener, errorListener);
        } else if (errorListener != null) {
            errorListener.error(new ApiError(NO_CONNECT_ID));
        }
    }

    public void getChallengeID() {
        getChallengeID(apiCompleteListener, apiErrorListener);
    }

    public void getChallengeID(OnComplete completeListener, OnError errorListener) {
        String connect_id = PrefsManager.getPagePrefs().getString(connectID, null);
        if (connect_id == null) {
            if (errorListener != null) {
                errorListener.error(new ApiError(NO_CONNECT_ID));
            }
        } else {
            Map<String, Object> getChallenge = new HashMap<>();
            getChallenge.put(getChallengeID, connect_id);

            sendRequest(getChallenge, completeListener, errorListener);
        }
    }

    public void getChallengeStartDate() {
        getChallengeStartDate(apiCompleteListener, apiErrorListener);
    }

    public void getChallengeStartDate(OnComplete completeListener, OnError errorListener) {
        long startDate = PrefsManager.getPagePrefs().getLong(webChallengeStartDate, 0);

        // The start date saved by a connect reply is answered locally, formatted with
        // LogKeys.logDateFormat, without a request; 0, the default when nothing is stored, sends
        // the request instead.
        if (startDate > 0) {
            if (completeListener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put(challengeStartDateResponse, LogKeys.logDateFormat.format(startDate));
                completeListener.complete(new JSONObject(map));
            }
        } else {
            String connect_id = PrefsManager.getPagePrefs().getString(connectID, null);
            if (connect_id == null) {
                if (errorListener != null) {
                    errorListener.error(new ApiError(NO_CONNECT_ID));
                }
            } else {
                Map<String, Object> getStartDate = new HashMap<>();
                getStartDate.put(getChallengeStartDate, connect_id);

                sendRequest(getStartDate, completeListener, errorListener);
            }
        }
    }

    // Returns the stored url when set, which after construction it is, and otherwise picks the dev
    // or production address from devMode.
    public static String getApiUrl() {
        if (url != null) return url;

        return devMode ? DEV_URL : URL;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static RequestQueue getQueue() {
        return sQueue;
    }

    private void setUrl() {
        if (urlOverridden) {
            return;
        }
        if (devMode) {
            url = DEV_URL;
        } else {
            url = URL;
        }
    }

    // Passes the reply to completeListener unchanged; a VolleyError is wrapped through ApiError's
    // Throwable constructor, so the error keeps it as cause and its response field stays null.
    private void sendRequest(Map<String, Object> reqValues, final OnComplete completeListener, final OnError errorListener) {
        JSONObject object = new JSONObject(reqValues);

        Base64Request<JSONObject> request = new Base64Request<>(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (completeListener != null) {
                            completeListener.complete(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.error(new ApiError(error));
                }
            }
        });

        sQueue.add(request);
    }

    // Used only by connect: replies go to the shared listeners below, which read connectListener,
    // errorListener and isConnectRequest when the reply arrives, not when the request is made.
    private void sendRequest(Map<String, Object> reqValues) {
        JSONObject object = new JSONObject(reqValues);

        Base64Request<JSONObject> request = new Base64Request<>(Request.Method.POST, url, object, responseListener, _errorListener);

        sQueue.add(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // A reply without the connect ID leaves isConnectRequest true and nothing is
                // stored.
                if (isConnectRequest && response.has(connectID)) {
                    isConnectRequest = false;

                    // The start date and last sync time are both set to the moment the reply is
                    // handled, and getChallengeStartDate later answers from that start date.
                    SharedPreferences prefs = PrefsManager.getPagePrefs();
                    if (prefs != null) {
                        SharedPreferences.Editor edit = prefs.edit();

                        edit.putString(connectID, response.getString(connectID));
                        edit.putBoolean(webConnected, true);
                        edit.putLong(webChallengeStartDate, System.currentTimeMillis());
                        edit.putLong(lastWebSync, System.currentTimeMillis());
                        if (useFirebase) {
                            // If useFirebase is set and the reply has no token, getString throws
                            // before apply, so none of these edits are saved and the error
                            // listener gets the exception message.
                            edit.putString(loginToken, response.getString(tokenKey));
                        }

                        edit.apply();

                        // Tells the connect listener whether the preferences were written, since
                        // the reply object itself is what it receives.
                        response.put(CONNECTION_PREFERENCES_UPDATED, true);
                    } else {
                        // Response could not be stored to preferences.
                        response.put(CONNECTION_PREFERENCES_UPDATED, false);
                    }
                }

                // The sync starts here whether or not the reply carried a connect ID, and the flag
                // is added to the reply before the listener sees it.
                if (useWebSync) {
                    new WebSyncTask(syncComplete, syncError).execute();
                    response.put(WEB_SYNC_STARTED, true);
                }

                if (connectListener != null) {
                    connectListener.onConnect(response);
                }
            } catch (Exception ex) {
                // Catches JSON errors from reading the reply or adding the flags, and any
                // exception from the connect listener itself.
                if (errorListener != null) {
                    errorListener.onError(new ApiError(ex.getMessage()));
                }
            }
        }
    };

    private Response.ErrorListener _errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (errorListener != null) {
                errorListener.onError(new ApiError(error));
            }
        }
    };

    private void webSync() {
        new WebSyncTask(syncComplete, syncError).execute();
    }

    // Both sync callbacks read the listener fields when the task finishes, so a listener set after
    // the sync starts still receives its result.
    private WebSyncTask.OnComplete syncComplete = new WebSyncTask.OnComplete() {
        @Override
        public void complete(JSONObject results) {
            if (webSyncCompleteListener != null) {
                webSyncCompleteListener.complete(results);
            }
        }
    };

    private WebSyncTask.OnError syncError = new WebSyncTask.OnError() {
        @Override
        public void error(ApiError error) {
            if (webSyncFailedListener != null) {
                webSyncFailedListener.fail(error);
            }
        }
    };
}
