/*
 * Hosts four swipeable pages (track, chart, achievements and settings fragments) in a ViewPager
 * with an icon TabLayout, and keeps the toolbar, tab icons and a date picker in step with the
 * current page. Picking a date in the dialog stores it in the static pageDateMillis and in myCal,
 * retitles the toolbar and pushes the date to the track page. A new entry on that page refreshes
 * the chart page and reruns challenge updates, and when the web API pref is on it sends the total
 * to the ApiConnector. The pager adapter creates the pages and keeps them in fields that other
 * methods call into, so those methods need their page made first. Launch extras can open an
 * achievement's details or jump to the achievements tab, and a local broadcast listener,
 * registered in onStart and removed in onDestroy, turns completed-challenge messages into
 * notifications.
 */
package com.oblanex.vo;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.achievements.Challenges;
import com.oblanex.library.achievements.tasks.ChallengeNotificationTask;
import com.oblanex.library.achievements.tasks.UpdateChallenges;
import com.oblanex.library.api.ApiConnector;
import com.oblanex.library.api.ApiKeys;
import com.oblanex.library.helpers.LocalMessenger;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.adapters.AchievementsViewHolder;
import com.oblanex.vo.fragments.AchievementsFragment;
import com.oblanex.vo.fragments.ChartFragment;
import com.oblanex.vo.fragments.PreferenceFragment;
import com.oblanex.vo.fragments.SettingsFragment;
import com.oblanex.vo.fragments.TrackFragment;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared by every instance and read through getPageDateMillis; it starts at class load time,
     * is replaced by a picked date and is reset to now by setupToolbar. The page 0 toolbar title
     * and the date sent to the web API are both formatted from it.
     */
    private static long pageDateMillis = System.currentTimeMillis();
    /**
     * Static so the pager listener reads one value; it is loaded from the "use_web_api" page pref
     * in onCreate and is false until then.
     */
    public static boolean useWebApi = false;

    /**
     * These five fields are filled from the launching intent's extras in onCreate and keep their
     * defaults when there are none.
     */
    public boolean showToast = false;
    public String toastMessage;
    public boolean showAchievementDetails = false;
    public String selectFragment;
    public String whichAchievement;
    /**
     * Holds the day picked in the dialog; updateTotals formats its time and passes it to the track
     * page. setupToolbar resets it to the current moment.
     */
    private final Calendar myCal = Calendar.getInstance();
    private SimpleDateFormat formatter = Keys.pageDateFormat;
    private DatePickerDialog dialog;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PreferenceFragment preferenceFragment;
    private TrackFragment trackFragment;
    private ChartFragment chartFragment;
    /**
     * Indexed by tab position, like activeIcons and titles. Each array has four entries to match
     * getCount, so the tab layout must not hold more than four tabs or resetTabIcons would index
     * past the end.
     */
    private int[] icons = new int[]{
            R.drawable.trackinactive,
            R.drawable.chartsinactive,
            R.drawable.achievementsinactive,
            R.drawable.settingsinactive
    };
    private int[] activeIcons = new int[]{
            R.drawable.trackwhite,
            R.drawable.chartwhite,
            R.drawable.achievementswhite,
            R.drawable.settingswhite
    };
    /**
     * Toolbar titles by page; index 0 is never shown because page 0 shows the formatted page date
     * instead.
     */
    private String[] titles = new String[]{
            "Date",
            "Activity",
            "Achievements",
            "Settings"
    };
    /**
     * Static so showGoalMetSnackbar can run without an instance; it holds the content view of the
     * most recently created activity and is null until onCreate has run.
     */
    private static View snackBarView;
    /**
     * Set from the stored challenge start date; the picker cannot go before it.
     */
    private long minCalendarDateAllowed;
    private final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear goes in
            // unchanged: picking the first month gives 0. Only the date fields change, and the
            // time of day on myCal stays as it was.
            myCal.set(Calendar.YEAR, year);
            myCal.set(Calendar.MONTH, monthOfYear);
            myCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            pageDateMillis = myCal.getTimeInMillis();
            updateTotals();
            trackFragment.updateFromDate(myCal);
        }

    };

    /**
     * Pulls the completed Achievement from the "challenge" extra and hands it to a
     * ChallengeNotificationTask built with the application context rather than this activity.
     */
    LocalMessenger.OnReceiveBroadcastListener chalCompleteReceiver = new LocalMessenger.OnReceiveBroadcastListener() {
        @Override
        public void onReceiveBroadcast(Bundle extras) {
            Achievement challengeComplete = extras.getParcelable("challenge");
            new ChallengeNotificationTask(getApplicationContext()).execute(challengeComplete);
        }
    };

    private ApiConnector connector;
    private PrefsManager prefs;

    @Override
    public void onStart() {
        super.onStart();
        // The same action string is passed to removeListener in onDestroy; the two must stay
        // identical.
        LocalMessenger.getInstance().setListener(getApplicationContext(), "com.oblanex.alerts.CHALLENGE_COMPLETE", chalCompleteReceiver);
    }

    @Override
    public void onDestroy() {
        LocalMessenger.getInstance().removeListener(getApplicationContext(), "com.oblanex.alerts.CHALLENGE_COMPLETE");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are not restored with the activity: the adapter's getItem makes them again,
        // with the fields and listeners this activity keeps for them.
        super.onCreate(null);

        final Calendar cal;
        setContentView(R.layout.activity_main);

        // Dev mode follows BuildConfig.IS_DEBUG_MODE, so debug builds put the connector in dev
        // mode.
        connector = ApiConnector.getInstance(getApplicationContext(), ApiConnector.AppType.VEGOUT);
        connector.setDevMode(BuildConfig.IS_DEBUG_MODE);

        final Bundle extras = getIntent().getExtras();
        if(extras != null) {
            selectFragment = extras.getString("active_fragment", null);
            showAchievementDetails = extras.getBoolean("show_details", false);
            whichAchievement = extras.getString("active_achievement", null);
            showToast = extras.getBoolean("show_toast", false);
            toastMessage = extras.getString("toast_message", null);
            // When this flag is set, the detail activity starts straight away on top of this one.
            // The achievement is looked up in Challenges by the "active_achievement" id and sent
            // under the "achievement" key that showDetailView also uses. The achievements page
            // gets the same flags later in getItem.
            if (showAchievementDetails) {
                Intent intent = new Intent(MainActivity.this, AchievementDetailActivity.class);
                Bundle newBundle = new Bundle();
                Achievement customAchievement = (Achievement) Challenges.getChallenges().get(whichAchievement);
                newBundle.putParcelable("achievement", customAchievement);
                intent.putExtras(newBundle);
                startActivity(intent);
            }
        }

        snackBarView = findViewById(android.R.id.content);

        cal = Calendar.getInstance();
        cal.setTimeInMillis(pageDateMillis);

        // The picker opens on the page date, which on first creation is the class load time.
        dialog = new DatePickerDialog(this, date, cal
                .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // Future days cannot be picked; the limit is refreshed each time the home button opens the
        // dialog, so a dialog built on an earlier day still reaches today.
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        toolbar = findViewById(R.id.toolbar);

        // The calendar icon sits in the navigation slot, so its click arrives in
        // onOptionsItemSelected as android.R.id.home and opens the date dialog.
        Drawable drawerDrawable = ContextCompat.getDrawable(this, R.drawable.calendarwhite);
        toolbar.setNavigationIcon(drawerDrawable);

        setSupportActionBar(toolbar);

        String formatted = formatter.format(pageDateMillis);
        toolbar.setTitle(formatted);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);

        // Extends the tab layout's page listener but overrides both callbacks. onPageScrolled is
        // empty, so the tab indicator does not follow a drag, and onPageSelected selects the tab
        // itself.
        ViewPager.OnPageChangeListener viewPagerListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The calendar button shows only on page 0; every other page hides it.
                if (position > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // Selecting the tab also fires onTabSelected below, which runs the same icon and
                // toolbar steps, so a swipe and a tap end in the same state.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
                resetTabIcons();
                setTabIconActive(position);
                updateToolbar(position);
            }
        };

        viewPager.addOnPageChangeListener(viewPagerListener);

        TabLayout.OnTabSelectedListener tabSelected = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // Moving the pager fires onPageSelected above. Both paths reset every icon before
                // marking one, so only one tab shows its active icon.
                viewPager.setCurrentItem(tab.getPosition());
                resetTabIcons();
                setTabIconActive(tab.getPosition());
                updateToolbar(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        tabLayout.addOnTabSelectedListener(tabSelected);

        // Only "achievements" is handled and moves to page 2; any other value leaves the pager on
        // page 0.
        if (selectFragment != null && selectFragment.length() > 0) {
            if(selectFragment.equals("achievements")){
                viewPager.setCurrentItem(2, true);
                resetTabIcons();
                setTabIconActive(2);
            }
        }

        prefs = PrefsManager.getInstance(this);

        if(showToast){
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        }

        // A value of 0 means no start date has been stored yet. The first run saves the current
        // time, so on that day the picker's min and max are both now and only today can be chosen.
        long challengeStartDate = PrefsManager.getPagePrefs().getLong("challenge_start_date", 0);

        if (challengeStartDate == 0) {
            challengeStartDate = new Date().getTime();
            updateStartDate(challengeStartDate);
        }

        minCalendarDateAllowed = challengeStartDate;
        dialog.getDatePicker().setMinDate(minCalendarDateAllowed);

        // Read here once and then by the track page listener each time an entry is made.
        useWebApi = prefs.getPage().getBoolean("use_web_api", false);

        boolean loadedFromWeb = false;
        // The "update_from_web" flag is only checked when the web API is on, and it only drives
        // the snackbar below.
        if (useWebApi){
            loadedFromWeb = prefs.getPage().getBoolean("update_from_web", false);
        }

        if(loadedFromWeb){
            Snackbar.make(findViewById(android.R.id.content), "Data Successfully updated from web.",
                    Snackbar.LENGTH_SHORT).show();
        }

        setupChannel();

        // Runs after any jump to page 2, so the icons match whichever page is current, which is
        // page 0 by default.
        resetTabIcons();
        setTabIconActive(viewPager.getCurrentItem());
    }

    /**
     * Resets the page date and myCal to the current moment and reloads the challenge start date
     * into minCalendarDateAllowed, storing now if none was saved. The toolbar is looked up and
     * installed again only if the field is still null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void setupToolbar() {
        if(toolbar == null){
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }

        myCal.setTimeInMillis(new Date().getTime());
        pageDateMillis = System.currentTimeMillis();

        long challengeStartDate = PrefsManager.getPagePrefs().getLong("challenge_start_date", 0);
        if(challengeStartDate == 0){
            challengeStartDate = new Date().getTime();
            updateStartDate(challengeStartDate);
        }

        minCalendarDateAllowed = challengeStartDate;
    }

    /**
     * apply updates the in-memory values at once and writes them to disk in the background.
     */
    private void updateStartDate(long startDate){
        SharedPreferences.Editor editor = PrefsManager.getPagePrefs().edit();
        editor.putLong("challenge_start_date", startDate);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is the ringtone picker result. The chosen URI is saved to the default
        // prefs under "notification_tone".
        if (requestCode == SettingsFragment.REQUEST_CODE && resultCode == RESULT_OK) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // A null URI, which the picker returns for the silent choice, leaves the saved tone
            // unchanged.
            if (ringtone != null) {
                SharedPreferences.Editor editor = PrefsManager.getDefaultPrefs().edit();
                editor.putString("notification_tone", ringtone.toString());
                editor.apply();
                // preferenceFragment is only assigned when the adapter creates page 3. A settings
                // page built later reads the saved tone when it resumes.
                if (preferenceFragment != null) {
                    preferenceFragment.setRingtone(Utils.getRingtoneName(getApplicationContext(), null));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // There is no return here, so a settings click also reaches super.onOptionsItemSelected
        // after the list activity starts.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, VegetableListActivity.class));
        }
        // Home is the calendar navigation icon, which is only shown on page 0.
        if (id == android.R.id.home) {
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the achievement as the "achievement" extra. The title, description and thumbnail
     * views of the clicked row animate into the detail screen as shared elements, each paired with
     * its transition name from string resources.
     */
    private void showDetailView(final Achievement achievement, final AchievementsViewHolder.ViewHolder viewHolder) {
        Intent intent = new Intent(MainActivity.this, AchievementDetailActivity.class);
        intent.putExtra("achievement", achievement);
        ActivityCompat.startActivity(MainActivity.this, intent,
                ActivityOptionsCompat
                        .makeSceneTransitionAnimation(MainActivity.this,
                                Pair.create((View) viewHolder.title,
                                        getString(R.string.transition_name_challenge_title)),
                                Pair.create((View) viewHolder.description,
                                        getString(R.string.transition_name_challenge_desc)),
                                Pair.create((View) viewHolder.thumb,
                                        getString(R.string.transition_name_challenge_icon)) // Transition Name must match!
                        ).toBundle());
    }

    /**
     * Puts the inactive icon on every tab; setTabIconActive then swaps in one active icon, and
     * callers always run the two in this order.
     */
    private void resetTabIcons() {
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setIcon(icons[i]);
            }
        }
    }

    private void setTabIconActive(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if(tab != null) {
            tab.setIcon(activeIcons[index]);
        }
    }

    /**
     * For pages 1 to 3 the toolbar shows the fixed title and hides the settings item. Page 0 shows
     * the formatted page date and shows settings again. The settings item can be null before the
     * menu is inflated, hence the checks.
     */
    private void updateToolbar(int index) {
        MenuItem settingsMenu = toolbar.getMenu().findItem(R.id.action_settings);
        if(index > 0) {
            toolbar.setTitle(titles[index]);
            if(settingsMenu != null){
                settingsMenu.setVisible(false);
            }
        } else {
            toolbar.setTitle(formatter.format(pageDateMillis));
            if(settingsMenu != null){
                settingsMenu.setVisible(true);
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Needs the track page to exist, since trackFragment is set only when the adapter creates page
     * 0. It formats myCal rather than pageDateMillis, though onDateSet sets both to the same time.
     */
    public void updateTotals(){
        trackFragment.updateFromDate(myCal);
        String formatted = formatter.format(myCal.getTimeInMillis());
        toolbar.setTitle(formatted);
    }

    public static long getPageDateMillis() {
        return pageDateMillis;
    }

    /**
     * Both chart calls need page 1 created first, because chartFragment is only set in getItem.
     */
    public void updateChartData() {
        chartFragment.updateChart();
    }

    public void updateChartTotals() {
        chartFragment.updateTotals();
    }

    /**
     * getItem builds each page and stores it in this activity's fields and listeners. The position
     * order here matches the icons, activeIcons and titles arrays.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // This listener fires after each new entry on page 0 and fans the change out
                    // to the chart page, the challenges and the web API.
                    trackFragment = TrackFragment.newInstance(MainActivity.this);
                    trackFragment.setListener(new TrackFragment.OnNewTrack() {
                        @Override
                        public void onTrack(int wholeUnits, float singleUnits) {

                            // Update Chart Fragment
                            updateChartData();
                            updateChartTotals();

                            // Refresh Achievements
                            new UpdateChallenges(getApplicationContext()).execute(Challenges.getChallenges());

                            // Update connector data;
                            if(useWebApi){
                                // Sends the summed units as text, so 2 whole and 0.5 single units
                                // become "2.5", for the page date formatted with the API's log
                                // date format.
                                connector.updateApi(Float.toString(wholeUnits + singleUnits), ApiKeys.logDateFormatter.format(pageDateMillis));
                            }
                        }
                    });
                    return trackFragment;
                case 1:
                    chartFragment = ChartFragment.newInstance(MainActivity.this);
                    return chartFragment;
                case 2:
                    final AchievementsFragment achievements = AchievementsFragment.newInstance(MainActivity.this);
                    // Carries over the launch extras so the page can show the same achievement
                    // that onCreate opened.
                    if(showAchievementDetails){
                        achievements.setShowDetails(true);
                        achievements.setAchievement(whichAchievement);
                    }
                    achievements.setListener(new AchievementsFragment.OnAchievementClicked() {
                        @Override
                        public void onClick(Achievement achievement, AchievementsViewHolder.ViewHolder viewHolder) {
                            showDetailView(achievement, viewHolder);
                        }
                    });
                    return achievements;
                case 3:
                    preferenceFragment = new PreferenceFragment();
                    return preferenceFragment;
                // Not reached while getCount returns 4.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs carry only icons; page names are shown in the toolbar by updateToolbar.
            return null;
        }
    }

    /**
     * Notification channels exist only from VERSION_CODES.O on, and older versions skip this.
     * Notifications must be posted with the ids "chal_notifications" or "reminder_notifications"
     * to use these settings.
     */
    private void setupChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            CharSequence name = getResources().getString(R.string.notification_channel_challenge);
            String description = getResources().getString(R.string.notification_channel_challenge_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("chal_notifications", name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Vibration patterns alternate wait and buzz lengths in milliseconds, starting with a
            // wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            name = getResources().getString(R.string.notification_channel_reminders);
            description = getResources().getString(R.string.notification_channel_reminder_desc);
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mReminderChannel = new NotificationChannel("reminder_notifications", name, importance);
            // Configure the notification channel.
            mReminderChannel.setDescription(description);
            mReminderChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mReminderChannel.setLightColor(Color.BLUE);
            mReminderChannel.enableVibration(true);
            mReminderChannel.setVibrationPattern(new long[]{100, 100, 100, 300, 500, 300, 100, 100, 100});

            // Runs on every onCreate; creating a channel whose id already exists keeps the user's
            // settings for it.
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.createNotificationChannel(mReminderChannel);
        }
    }

    /**
     * Needs onCreate to have run at least once so that snackBarView is set; the snackbar shows on
     * the latest activity's content view.
     */
    public static void showGoalMetSnackbar() {
        Snackbar.make(snackBarView, "Daily goal met!", Snackbar.LENGTH_SHORT).show();
    }

    private void setupCalendar() {

    }

}
