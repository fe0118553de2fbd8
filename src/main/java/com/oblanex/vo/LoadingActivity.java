/*
 * Splash screen that decides whether this session uses the web API before it opens MainActivity.
 * It checks the connection, and when the server reports one it starts a web sync and waits. The
 * sync's success or failure listener then opens the main screen, and success also stores
 * update_from_web. When there is no connection, or the check's response cannot be read, it records
 * the result in the page preferences and opens the main screen at once. Debug builds also backdate
 * start_date once.
 */
package com.oblanex.vo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanex.library.api.ApiConnector;
import com.oblanex.library.api.ApiError;
import com.oblanex.library.helpers.LogKeys;
import com.oblanex.library.helpers.PrefsManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {

    private ProgressBar loadingAnimation;
    private TextView loadingTitle;

    private PrefsManager prefsManager;
    private SharedPreferences pagePrefs;

    /**
     * Runs after syncWithWeb succeeds; launchApp is reached whether or not update_from_web could
     * be read, so a malformed response still moves the user on.
     */
    private ApiConnector.WebSyncComplete syncComplete = new ApiConnector.WebSyncComplete() {
        @Override
        public void complete(JSONObject response) {
            try {
                if (response.has("update_from_web")) {
                    boolean updateFromWeb = response.getBoolean("update_from_web");
                    SharedPreferences.Editor editor = PrefsManager.getPagePrefs().edit();
                    editor.putBoolean("update_from_web", updateFromWeb);
                    editor.apply();
                }
            } catch (Exception e) {
                Log.e("LoadingActivity", "Unable to read the update from web key from response.", e);
            }
            launchApp();
        }
    };
    /**
     * A failed sync still opens the main screen, and use_web_api stays true as written by the
     * connection check.
     */
    private ApiConnector.WebSyncFailed syncFailed = new ApiConnector.WebSyncFailed() {
        @Override
        public void fail(ApiError error) {
            launchApp();
        }
    };

    private ApiConnector connector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        loadingAnimation = (ProgressBar) findViewById(R.id.loading_animation);
        loadingTitle = (TextView) findViewById(R.id.loading_title);

        // The listeners are registered before checkConnection, so a sync started from its callback
        // reports back to this activity.
        connector = ApiConnector.getInstance(this, ApiConnector.AppType.VEGOUT);
        connector.setDevMode(BuildConfig.IS_DEBUG_MODE);
        connector.setWebSyncCompleteListener(syncComplete);
        connector.setWebSyncFailedListener(syncFailed);

        prefsManager = PrefsManager.getInstance(getApplicationContext());

        pagePrefs = prefsManager.getPage();

        // The dev_start_set flag makes this run only once, until the page preferences are cleared.
        if (BuildConfig.IS_DEBUG_MODE && !pagePrefs.getBoolean("dev_start_set", false)) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so day -30 resolves to 31 days before the first of
            // the current month. In March of a non-leap year, day 0 is 28 February and day -30 is
            // 29 January, with the time of day unchanged.
            startCal.set(Calendar.DAY_OF_MONTH, -30);
            SharedPreferences.Editor pageEditor = pagePrefs.edit();
            pageEditor.putLong("start_date", startCal.getTimeInMillis());
            pageEditor.putBoolean("dev_start_set", true);
            pageEditor.apply();
        }

        connector.checkConnection(new ApiConnector.OnComplete() {
            @Override
            public void complete(JSONObject response) {
                SharedPreferences.Editor editor = pagePrefs.edit();
                // complete means launch now; it becomes false when a sync is started, because the
                // sync listeners do the launching instead.
                boolean complete = true;
                try {
                    if (response.has("is_connected")) {
                        boolean isConnected = response.getBoolean("is_connected");
                        if (isConnected) {
                            loadingTitle.setText(getString(R.string.loading_screen_syncing_with_web));
                            performWebSync();
                        }
                        complete = !isConnected;
                        // Add the value to the preferences
                        editor.putBoolean("use_web_api", isConnected);
                    } else {
                        complete = false;
                    }
                } catch (Exception e) {
                    // Store a false value for the use web API preference
                    editor.putBoolean("use_web_api", false);
                }
                // apply queues the write in the background, so the value is in memory before
                // MainActivity starts.
                editor.apply();
                if (complete) {
                    launchApp();
                }
            }
        }, new ApiConnector.OnError() {
            // A failed connection check launches without writing use_web_api, so any earlier
            // stored value remains.
            @Override
            public void error(ApiError error) {
                // Launch the app
                launchApp();
            }
        });
    }

    private void performWebSync() {
        connector.syncWithWeb();
    }

    private void launchApp() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
        // Finishing takes this screen off the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    private boolean loadFakeData() {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());

        int count = 21;
        SharedPreferences.Editor defaultEditor = prefsManager.getLogs().edit();
        SimpleDateFormat logDateFormat = LogKeys.logDateFormat;
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        for (int i = 0; i < count; i++) {
            date.add(Calendar.DAY_OF_YEAR, i);
            // Generate a random value between three and eight and a half
            Random ran = new Random();
            float value = 3f + (5.5f * ran.nextFloat());
            defaultEditor.putFloat(logDateFormat.format(date.getTimeInMillis()), Float.valueOf(df.format(value)));
            date.setTimeInMillis(System.currentTimeMillis());
        }

        return defaultEditor.commit();
    }
}
