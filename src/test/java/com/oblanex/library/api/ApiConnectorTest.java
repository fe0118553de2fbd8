/*
 * Exercises ApiConnector against a local HTTP server from ChallengeServer, which setUp starts on a
 * free port after a fresh install and tearDown stops. The tests cover connecting by pin, sending
 * and reading entries, goals and challenge data, two-way sync in each direction, the sync the app
 * runs when started through its launcher, a failing sync at start, and the missing-connect-id
 * error. Replies arrive on the Robolectric main looper. The call, connect and sync helpers
 * therefore idle that looper through awaitReply and poll an AtomicReference until a reply or
 * exception lands, giving up after ten seconds.
 */
package com.oblanex.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.TestApp;
import com.oblanex.vo.fragments.PreferenceFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.webservice.ChallengeServer;

/**
 * The library's web calls against the challenge service stand-in, started on a free port of
 * 127.0.0.1 and named to the connector with overrideUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiConnectorTest {

    /**
     * One day in milliseconds, 86,400,000, used to build the log keys for yesterday and two days
     * back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private HttpServer server;
    private ApiConnector connector;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; serviceUrl reads the actual one back.
        server = ChallengeServer.start(0);
        TestApp.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance(app);
        connector = ApiConnector.getInstance(app, ApiConnector.AppType.VEGOUT);
        // Applied on every setUp because each test gets a new server on a new port.
        connector.overrideUrl(serviceUrl());
    }

    private String serviceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/mobile/challenge/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void connectsSendsAndReadsBackThroughTheService() throws Exception {
        // Before connecting, the service reports the device as not connected.
        assertFalse(call(connector::checkConnection).getBoolean(ApiKeys.isConnected));

        // Connect stores the connect id, the connected flag, the challenge start and the last sync
        // time in the page preferences.
        JSONObject connectSync = connect();
        SharedPreferences page = PrefsManager.getPagePrefs();
        assertNotNull(page.getString(ApiKeys.connectID, null));
        assertTrue(page.getBoolean("web_connected", false));
        assertTrue(page.getLong(ApiKeys.webChallengeStartDate, 0) > 0);
        assertTrue(page.getLong(ApiKeys.lastWebSync, 0) > 0);
        // A fresh connect finds nothing on the service, so its sync reports no update from web.
        assertFalse(connectSync.getBoolean("update_from_web"));
        assertTrue(call(connector::checkConnection).getBoolean(ApiKeys.isConnected));

        // Values are sent as strings and read back as parallel arrays, date and vegetables, where
        // index 0 is the entry just sent.
        call((ok, err) -> connector.updateApi("2.5", "2026-12-17", ok, err));
        JSONObject data = call(connector::getApiData);
        assertEquals("2026-12-17", data.getJSONArray("date").getString(0));
        assertEquals("2.5", data.getJSONArray("vegetables").getString(0));

        Map<String, Object> goals = new HashMap<>();
        goals.put(ApiKeys.dailyGoalResponse, 4.5);
        call((ok, err) -> connector.setGoals(goals, ok, err));
        assertEquals(4.5, call(connector::getGoals).getDouble(ApiKeys.dailyGoalResponse), 0);

        assertTrue(call(connector::getChallengeID).has(ApiKeys.challengeIDResponse));
        // The service's challenge start is today's date, in the same log date format the app uses.
        assertEquals(ApiKeys.logDateFormatter.format(System.currentTimeMillis()),
                call(connector::getChallengeStartDate).getString(ApiKeys.challengeStartDateResponse));
    }

    @Test
    public void connectedAppSyncsAtStartAndSendsEachTrack() throws Exception {
        connect();
        // Marks the app as past its first launch before startTheApp follows the launcher chain.
        PrefsManager.setFirstLaunch(false);
        String yesterday = ApiKeys.logDateFormatter.format(System.currentTimeMillis() - DAY);
        // Yesterday's value exists only on the service, so the start sync must bring 3 into the
        // local log.
        call((ok, err) -> connector.updateApi("3", yesterday, ok, err));

        MainActivity main = startTheApp();
        assertEquals(3f, PrefsManager.getLogPrefs().getFloat(yesterday, 0), 0);
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains("Data Successfully updated from web."));

        ((Spinner) main.findViewById(R.id.cups_whole)).setSelection(2);
        ((Spinner) main.findViewById(R.id.cups_fraction)).setSelection(2);
        // Tracking uploads today's value in the background. The loop polls the service until
        // today's date appears or ten seconds pass.
        main.findViewById(R.id.update_button).performClick();
        String today = ApiKeys.logDateFormatter.format(System.currentTimeMillis());
        long end = System.currentTimeMillis() + 10000;
        JSONObject data;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            data = call(connector::getApiData);
        } while (!data.getJSONArray("date").toString().contains(today) && System.currentTimeMillis() < end);
        JSONArray dates = data.getJSONArray("date");
        // Only today's entry is checked, since the arrays also hold yesterday's.
        for (int i = 0; i < dates.length(); i++) {
            if (today.equals(dates.getString(i))) {
                assertEquals(2.5f, Float.parseFloat(data.getJSONArray("vegetables").getString(i)), 0);
            }
        }
        assertTrue(dates.toString().contains(today));

        // The next start uploads the shared days and downloads the one the website added.
        String twoDaysAgo = ApiKeys.logDateFormatter.format(System.currentTimeMillis() - 2 * DAY);
        // A day the service gains two days back must come down on the next start while today's and
        // yesterday's entries go up.
        call((ok, err) -> connector.updateApi("1", twoDaysAgo, ok, err));
        main = startTheApp();
        assertEquals(1f, PrefsManager.getLogPrefs().getFloat(twoDaysAgo, 0), 0);
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains("Data Successfully updated from web."));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // Lets the settings tab's fragment attach before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof PreferenceFragment) {
                PreferenceFragment settings = (PreferenceFragment) page;
                // After connecting, settings show the connection and enable the web sync entry.
                assertTrue(settings.findPreference("connect").getTitle().toString().startsWith("Connected on: "));
                assertTrue(settings.findPreference("web_sync").isEnabled());
            }
        }
        // The override set in setUp is still in force after the app's own starts.
        assertEquals(serviceUrl(), ApiConnector.getApiUrl());
    }

    /** Starts from the launcher through the loading screen and its sync to the main screen. */
    private MainActivity startTheApp() throws Exception {
        // Follows the chain of started activities from the launcher intent. Each screen is built
        // and set up, then the looper is idled every 10 ms until that screen starts the next one;
        // the chain ends when MainActivity is next.
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // One deadline covers the whole chain, not each screen.
        long end = System.currentTimeMillis() + 10000;
        while (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Reset so the inner loop waits for this screen's own start. If none comes before the
            // deadline, next stays null and the test fails on the following step.
            next = null;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling once more runs work that MainActivity posts during setup, such as showing the
        // sync result.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void syncUploadsWhatTheServiceLacksAndDownloadsWhatTheDeviceLacks() throws Exception {
        long now = System.currentTimeMillis();
        String yesterday = ApiKeys.logDateFormatter.format(now - DAY);

        // Neither side has an entry: the sync still reports completion.
        connect();
        assertFalse(sync().getBoolean("update_from_web"));

        // Local only: the day goes up with its own time.
        PrefsManager.getPagePrefs().edit().putLong(ApiKeys.webChallengeStartDate, now - 2 * DAY).commit();
        // The local entry is stamped one day ago and the service has nothing, so it must go up.
        putLocal(yesterday, 3f, now - DAY);
        assertFalse(sync().getBoolean("update_from_web"));
        JSONObject web = call(connector::getApiData);
        assertEquals(yesterday, web.getJSONArray("date").getString(0));
        // The uploaded timestamp is the local time preference, now minus one day, not the time of
        // the upload.
        assertEquals(now - DAY, web.getJSONArray("modified_timestamp").getLong(0));
        assertEquals(3f, Float.parseFloat(web.getJSONArray("vegetables").getString(0)), 0);

        // Web only: the day comes down into the log and time preferences.
        connect();
        // Yesterday on the service now holds 1.5.
        call((ok, err) -> connector.updateApi("1.5", yesterday, ok, err));
        long webTime = call(connector::getApiData).getJSONArray("modified_timestamp").getLong(0);
        PrefsManager.getLogPrefs().edit().clear().commit();
        // With both local files cleared, yesterday exists only on the service.
        PrefsManager.getTimePrefs().edit().clear().commit();
        assertTrue(sync().getBoolean("update_from_web"));
        assertEquals(1.5f, PrefsManager.getLogPrefs().getFloat(yesterday, 0), 0);
        // The downloaded day also takes the service's modified time into the time preferences.
        assertEquals(webTime, PrefsManager.getTimePrefs().getLong(yesterday, 0));

        // Both, local newer: the local value replaces the service's.
        putLocal(yesterday, 2f, webTime + 1000);
        // The local time webTime + 1000 is newer than the service's webTime, so 2 goes up.
        sync();
        JSONArray values = call(connector::getApiData).getJSONArray("vegetables");
        assertEquals(2f, Float.parseFloat(values.getString(0)), 0);

        // Both, web newer: the service's value replaces the local one.
        putLocal(yesterday, 9f, 1000);
        // The local time, 1000 ms after the epoch, is older than the service's webTime + 1000, so
        // the service's 2 replaces 9 and its time comes down with it.
        assertTrue(sync().getBoolean("update_from_web"));
        assertEquals(2f, PrefsManager.getLogPrefs().getFloat(yesterday, 0), 0);
        assertEquals(webTime + 1000, PrefsManager.getTimePrefs().getLong(yesterday, 0));
    }

    @Test
    public void aSyncFailingAtStartStillOpensTheApp() throws Exception {
        // The service answers that the device is connected, then fails the sync's lookup.
        server.stop(0);
        // Replaces the server with one that answers 200 only when the decoded request mentions
        // is_connected and 500 otherwise, always with the same encoded reply.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Bodies travel as Base64 text; the MIME decoder skips line breaks in the request
            // body.
            String request = new String(Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes()));
            byte[] reply = Base64.getEncoder().encode("{\"is_connected\":1}".getBytes());
            exchange.sendResponseHeaders(request.contains("is_connected") ? 200 : 500, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        connector.overrideUrl(serviceUrl());
        PrefsManager.getPagePrefs().edit().putString(ApiKeys.connectID, "1").commit();
        PrefsManager.setFirstLaunch(false);

        // Passing means startTheApp reached MainActivity despite the failed sync.
        assertNotNull(startTheApp());
    }

    @Test
    public void callsWithoutConnectIdReportNoConnectId() {
        AtomicReference<ApiError> error = new AtomicReference<>();
        // The error is read with no looper idle, so it is delivered synchronously; the null
        // success callback is not invoked.
        connector.getApiData(null, error::set);
        assertEquals(ApiKeys.NO_CONNECT_ID, error.get().getMessage());
    }

    /**
     * Shape shared by connector calls that take success and error callbacks, so one helper can
     * wait on any of them.
     */
    private interface Call {
        void run(ApiConnector.OnComplete complete, ApiConnector.OnError error);
    }

    private static JSONObject call(Call call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both callbacks write the same reference; awaitReply tells a reply from an error by its
        // type.
        call.run(result::set, result::set);
        return awaitReply(result);
    }

    /** Connects by pin and waits for the sync the connect starts. */
    private JSONObject connect() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The listeners are set before connect because connect itself starts the sync whose result
        // is awaited.
        connector.setWebSyncCompleteListener(result::set);
        connector.setWebSyncFailedListener(result::set);
        connector.connect("1234");
        return awaitReply(result);
    }

    private JSONObject sync() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        connector.setWebSyncCompleteListener(result::set);
        connector.setWebSyncFailedListener(result::set);
        connector.syncWithWeb();
        return awaitReply(result);
    }

    private static void putLocal(String date, float value, long time) {
        // A local entry needs both its log value and its modified time under the same date key, or
        // the sync cannot compare it.
        PrefsManager.getLogPrefs().edit().putFloat(date, value).commit();
        PrefsManager.getTimePrefs().edit().putLong(date, time).commit();
    }

    /** Runs the main looper, where Volley and the sync task deliver, until a reply or an error arrives. */
    private static JSONObject awaitReply(AtomicReference<Object> result) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (result.get() instanceof Exception) {
            // Error callbacks deliver exceptions; rethrowing them makes the test fail with the
            // connector's own error.
            throw (Exception) result.get();
        }
        assertNotNull("no reply", result.get());
        return (JSONObject) result.get();
    }
}
