/*
 * Runs the settings screen. It loads the preference XML, fills the profile, reminder and
 * connection entries from saved preferences, and attaches a listener to each editable entry.
 * Profile edits for gender, age and exercise amount update the mirrored fields and recompute the
 * stored goal through updateGoal. Reminder edits come from the notifications switch or a
 * ReminderDialog and reach the updateReminder overloads, which cancel or schedule alarms through
 * AlarmBroadcastManager using the shared reminderCal and reminderMultiplier fields. Web sync and
 * the connect button use the ApiConnector singleton and report results with Snackbars. A
 * disconnect is first confirmed in a dialog and then passed to an OnDisconnect listener.
 */
package com.oblanex.vo.fragments;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblanex.library.api.ApiConnector;
import com.oblanex.library.api.ApiError;
import com.oblanex.library.helpers.AlarmBroadcastManager;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.AboutActivity;
import com.oblanex.vo.BuildConfig;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;
import com.oblanex.vo.services.VegService;
import com.oblanex.vo.ui.ReminderDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Everything is wired up in onCreatePreferencesFix, so the preference fields stay null until that
 * method has run.
 */
public class PreferenceFragment extends BasePreferenceFragment {

    public final static int NOTIFICATION_TIMER = 11;

    /**
     * Shared connector obtained in onCreatePreferencesFix; its sync results go to the syncComplete
     * and syncFailed fields below.
     */
    private ApiConnector connector;
    /**
     * Set in onAttach and used for toasts, dialogs, system services and the connector, so the code
     * below needs the fragment attached first.
     */
    private Context context;
    SwitchPreferenceCompat notificationsActive;
    ListPreference reminderTime;
    ListPreference reminderRepeat;
    ListPreference genderPreference;
    EditTextPreference agePreference;
    ListPreference exercisePreference;
    EditTextPreference reminderMessage;
    private Preference reminderSettings;
    private PreferenceCategory extrasCategory;

    private Preference connectButton;
    private Preference aboutButton;
    private Preference resetApp;
    private Preference webSync;
    private Preference appVersion;
    /**
     * Receives a confirmed disconnect from the dialog's OK button; when it is null, OK only closes
     * the dialog.
     */
    public OnDisconnect listener;

    public interface OnDisconnect{
        void disconnected();
    }
    public void setListener(OnDisconnect listener){
        this.listener = listener;
    }
    /**
     * Repeat value parsed in updateReminder(String, String) and read by setReminder, so it must be
     * set before setReminder runs.
     */
    private int reminderMultiplier;
    /**
     * Mirrors of the saved profile choices, so the change listeners can skip the goal update when
     * the same value is picked again and updateGoal has all three inputs.
     */
    private Keys.Gender currentGender;
    private String currentAge;
    private Keys.ExerciseAmount currentExerciseAmount;
    private float currentGoal;
    private String currentReminderTime;
    private String currentReminderRepeat;
    private Uri chosenSound;
    /**
     * Both stores are fetched once, when the fragment object is built, so they reflect whatever
     * PrefsManager holds at that moment.
     */
    private SharedPreferences prefs = PrefsManager.getDefaultPrefs();
    private SharedPreferences pagePrefs = PrefsManager.getPagePrefs();
    /**
     * Formats the connection start date shown on the connect button; Locale.US keeps the month
     * name in English.
     */
    private SimpleDateFormat displayDate = new SimpleDateFormat("MMMM, dd yyyy", Locale.US);
    /**
     * Shared alarm time: each updateReminder call only overwrites the hour, so the date, minutes
     * and seconds stay as they were when the fragment was created.
     */
    Calendar reminderCal = Calendar.getInstance();
    boolean isConnected = false;
    private ProgressBar progressBar;
    private Preference loadingIndicator;
    private boolean isLoading = false;
    /**
     * Kept in a field so that the dialog's own button handlers can dismiss or cancel it.
     */
    public AlertDialog disconnectDialog;
    /**
     * The most recently opened reminder dialog, if any; setRingtone forwards a picked sound to it.
     */
    ReminderDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreatePreferencesFix runs, which needs it for the connector and the
        // preference summaries.
        this.context = context;
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // The sync listeners are attached before the web sync entry gets its click handler, so a
        // sync started from this screen reports to syncComplete or syncFailed.
        connector = ApiConnector.getInstance(context.getApplicationContext(), ApiConnector.AppType.VEGOUT);
        connector.setWebSyncCompleteListener(syncComplete);
        connector.setWebSyncFailedListener(syncFailed);
        connector.setDevMode(BuildConfig.IS_DEBUG_MODE);

        connectButton = findPreference("connect");
        aboutButton = findPreference("about");
        notificationsActive = (SwitchPreferenceCompat) findPreference("notifications_enabled");
        reminderTime = (ListPreference) findPreference("notification_time");
        reminderRepeat = (ListPreference) findPreference("notification_repeat");
        genderPreference = (ListPreference) findPreference("gender");
        agePreference = (EditTextPreference) findPreference("age");
        exercisePreference = (ListPreference) findPreference("exercise_amount");
        reminderSettings = findPreference("reminder_string");
        reminderMessage = (EditTextPreference) findPreference("reminder_message");
        webSync = findPreference("web_sync");
        resetApp = findPreference("reset_app");
        appVersion = findPreference("version");
        extrasCategory = (PreferenceCategory) findPreference("extras_category");

        // The version entry is shown only in debug builds; release builds remove it from the
        // extras category.
        if(BuildConfig.IS_DEBUG_MODE){
            appVersion.setSummary(getString(R.string.dev_app_ver, Utils.getAppVersion(context.getApplicationContext())));
        } else {
            extrasCategory.removePreference(appVersion);
        }

        // List values are stored as the string of the enum's int value; a code that getGender does
        // not recognise leaves the list unselected.
        String savedGender = prefs.getString("gender", null);
        if(savedGender != null){
            currentGender = Keys.Gender.getGender(Integer.parseInt(savedGender));
            if(currentGender != null){
                genderPreference.setValue(String.valueOf(currentGender.getValue()));
            }
        }

        // Age is stored as text, and its summary shows the saved value as is.
        currentAge = prefs.getString("age", null);
        if(currentAge != null){
            agePreference.setText(currentAge);
            agePreference.setSummary(currentAge);
        }
        String savedExerciseAmount = prefs.getString("exercise_amount", null);
        if(savedExerciseAmount != null){
            currentExerciseAmount = Keys.ExerciseAmount.getAmount(Integer.parseInt(savedExerciseAmount));
            if(currentExerciseAmount != null){
                exercisePreference.setValue(String.valueOf(currentExerciseAmount.getValue()));
            }
        }

        // Falls back to the built-in wording when no custom message has been saved.
        String messageSummary = prefs.getString("reminder_message", "Log your cups of vegetables");
        reminderMessage.setSummary(messageSummary);

        setupReminderSettings();

        // Returning true lets the list save the new value; the goal is recomputed only when the
        // gender actually changes.
        genderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Keys.Gender gender = Keys.Gender.getGender(Integer.parseInt((String) newValue));
                if(gender != null && gender != currentGender){
                    currentGender = gender;
                    updateGoal();
                }
                return true;
            }
        });

        // Returns false, so nothing is saved, for a blank age or one above Keys.MAX_AGE, and shows
        // a toast. Re-entering the current age is accepted with no further work. For example,
        // entering 30 when 25 is saved updates currentAge, writes a new goal and shows 30 as the
        // summary.
        agePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newAge = (String) newValue;
                if (!newAge.equals(currentAge)) {
                    if (newAge.length() <= 0) {
                        Toast.makeText(context, "Age cannot be blank", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if(Integer.parseInt(newAge) > Keys.MAX_AGE){
                        Toast.makeText(context, "Maximum allowed age is 99", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    currentAge = newAge;
                    updateGoal();
                    agePreference.setSummary(newAge);
                }
                return true;
            }
        });

        exercisePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Keys.ExerciseAmount amount = Keys.ExerciseAmount.getAmount(Integer.parseInt((String) newValue));
                if (amount != null && amount != currentExerciseAmount) {
                    currentExerciseAmount = amount;
                    updateGoal();
                }
                return true;
            }
        });

        // Turning the switch off cancels the alarms; turning it on schedules them from the saved
        // time and repeat values.
        notificationsActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean setAlarm = (boolean) newValue;
                updateReminder(setAlarm);
                return true;
            }
        });

        // Keeps the summary showing the message that is about to be saved.
        reminderMessage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String summary = (String) newValue;
                reminderMessage.setSummary(summary);
                return true;
            }
        });

        // Returning false from these click listeners leaves the default click handling to the
        // preference library.
        aboutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(context, AboutActivity.class);
                startActivity(i);
                return false;
            }
        });

        webSync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The outcome is reported through the listeners registered at the top of this
                // method.
                connector.syncWithWeb();
                return false;
            }
        });

        // The connection state comes from page prefs. When connected, sync is enabled, the button
        // title shows the connection date and a tap asks to disconnect. Otherwise a tap shows the
        // notice that the API is unavailable.
        if(pagePrefs.getBoolean("web_connected", false)){
            isConnected = true;
            webSync.setEnabled(true);
            setConnectDisconnect();
            setConnectListenerDisconnect();
        }else{
            setConnectListenerConnect();
        }
    }

    private void showDisconnectDialog() {
        // OK notifies the OnDisconnect listener, if one is set, and then closes the dialog; Cancel
        // only cancels it.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(R.string.disconnect_message);
        b.setTitle(R.string.disconnect_dialog_title);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(listener != null){
                    listener.disconnected();
                }
                disconnectDialog.dismiss();
            }
        });
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                disconnectDialog.cancel();
            }
        });

        disconnectDialog = b.create();
        disconnectDialog.show();
    }

    /**
     * Builds the reminder summary from the saved time and repeat values plus the current sound
     * name, and replaces the click handler each time it is called.
     */
    private void setupReminderSettings(){
        String time = prefs.getString("notification_time", null);
        String repeats = prefs.getString("notification_repeat", null);
        String ringtone = null;
        String ringtoneString;
        // From Android O the sound belongs to the reminder_notifications channel, so its title is
        // read from that channel's ringtone. Older versions read the URI saved under
        // notification_tone and let Utils name it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel("reminder_notifications");
            Uri tone = channel.getSound();
            Ringtone r = RingtoneManager.getRingtone(context, tone);
            ringtoneString = r.getTitle(context);
        }else{
            ringtone = prefs.getString("notification_tone", null);
            ringtoneString = Utils.getRingtoneName(context, ringtone);
        }
        reminderSettings.setSummary(getReminderString(time, repeats, ringtoneString));

        // time, repeats and ringtoneString are captured as read here, so the dialog opens with
        // these values until setupReminderSettings runs again, for instance on resume.
        reminderSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                dialog = new ReminderDialog(getActivity(), time, repeats, ringtoneString);
                dialog.setListener(new ReminderDialog.OnNotificationChange() {
                    @Override
                    public void notificationChanged(String time, String repeats, String ringtone) {
                        // The summary is rebuilt at once. Alarms are rescheduled only while the
                        // notifications switch is on; otherwise the new values take effect when
                        // the switch is turned on, because that path reads them from prefs.
                        reminderSettings.setSummary(getReminderString(time, repeats, Utils.getRingtoneName(context, ringtone)));
                        if(notificationsActive.isChecked()){
                            updateReminder(time, repeats);
                        }
                    }
                });
                dialog.show();
                // Stretches the dialog to the full width, with its height fitting the content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                return false;
            }
        });
    }

    /**
     * Passes a newly picked sound URI to the open reminder dialog and refreshes the summary;
     * onResume calls it with null only to refresh it.
     */
    public void setRingtone(String uri){
        // Makes sure PrefsManager holds its default store before the summary is rebuilt.
        if(PrefsManager.getDefaultPrefs() == null){
            PrefsManager.getInstance(context);
        }
        if(dialog != null){
            dialog.setupNotificationSound(uri);
        }
        setupReminderSettings();
    }

    @Override
    public void onResume(){
        super.onResume();
        setRingtone(null);
    }

    /**
     * Text for a one-off reminder, where time is an hour of day as text and null or "0" means no
     * reminder. For example, at 10:00 with time "8", today's 8:00 has already passed, so one day
     * is added and the text names tomorrow's date at 8:00 AM.
     */
    private StringBuilder buildSingleReminderString(String time, String tone){
        StringBuilder reminderString = new StringBuilder();
        if(time != null && Integer.parseInt(time) != 0){
            Calendar todaysDate = Calendar.getInstance();
            todaysDate.setTimeInMillis(System.currentTimeMillis());

            Calendar reminderDate = Calendar.getInstance();
            reminderDate.setTimeInMillis(System.currentTimeMillis());
            reminderDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time));
            reminderDate.set(Calendar.MINUTE, 0);
            if(reminderDate.getTimeInMillis() < todaysDate.getTimeInMillis()){
                reminderDate.add(Calendar.DAY_OF_MONTH, 1);
            }

            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);

            reminderString.append("A single reminder will be sent on ")
                    .append(Keys.pageDateFormat.format(reminderDate.getTimeInMillis()))
                    .append(" at ")
                    .append(formatter.format(reminderDate.getTimeInMillis()));

            // A null tone name means silent, and the name "Default" is described as the default
            // sound.
            if(tone == null){
                reminderString.append(" without a notification sound.");
            }else if(tone.equals("Default")){
                reminderString.append(" using the default notification sound.");
            }else {
                reminderString.append(" using ").append(tone).append(".");
            }
        }else{
            reminderString.append("Reminders will not be sent.");
        }
        return reminderString;
    }

    /**
     * repeats is the interval text: "1", "2", "3", "7" and "14" get their own wording and any
     * other non-zero value reads as daily. time adds a phrase only for 8, 12, 16 or 20. For
     * example, repeats "2", time "16" and tone "Default" give "Reminders will be sent every other
     * day at 4PM using the default notification sound." A null or "0" repeats uses the
     * single-reminder text.
     */
    private StringBuilder getReminderString(String time, String repeats, String reminderNotification){
        StringBuilder reminderString = new StringBuilder();
        if(repeats != null && Integer.parseInt(repeats) != 0){
            reminderString.append("Reminders will be sent ");
            switch (repeats) {
                case "1":
                    reminderString.append("daily ");
                    break;
                case "2":
                    reminderString.append("every other day ");
                    break;
                case "3":
                    reminderString.append("once every 3 days ");
                    break;
                case "7":
                    reminderString.append("weekly ");
                    break;
                case "14":
                    reminderString.append("once every 2 weeks ");
                    break;
                default:
                    reminderString.append("daily ");
                    break;
            }
            switch (time) {
                case "8":
                    reminderString.append("at 8AM ");
                    break;
                case "12":
                    reminderString.append("at Noon ");
                    break;
                case "16":
                    reminderString.append("at 4PM ");
                    break;
                case "20":
                    reminderString.append("at 8PM ");
                    break;
            }

            if(reminderNotification == null){
                reminderString.append("without a notification sound.");
            }else if(reminderNotification.equals("Default")){
                reminderString.append("using the default notification sound.");
            }else{
                reminderString.append("using ").append(reminderNotification).append(".");
            }
        } else{
            reminderString = buildSingleReminderString(time, reminderNotification);
        }

        return reminderString;
    }

    private void launchConnectScreen(){

    }

    /**
     * The goal is stored as the float "goal" and depends on the current age, exercise amount and
     * gender. apply() writes it in the background. Until an age is saved the stored goal stays.
     */
    private void updateGoal(){
        if(currentAge == null){
            return;
        }
        float newGoal = Utils.getGoal(Integer.parseInt(currentAge), currentExerciseAmount, currentGender);
        SharedPreferences.Editor editor = PrefsManager.getDefaultPrefs().edit();
        editor.putFloat("goal", newGoal);
        editor.apply();
    }

    /**
     * The title shows the connection date from page prefs, or the current time when none is
     * stored, followed by the disconnect wording from resources.
     */
    private void setConnectDisconnect(){
        long startDate = pagePrefs.getLong("web_challenge_start_date", System.currentTimeMillis());
        StringBuilder connectedBuilder = new StringBuilder();
        connectedBuilder.append("Connected on: ")
                .append(displayDate.format(startDate))
                .append(context.getResources().getString(R.string.settings_connect_disconnect));
        connectButton.setTitle(connectedBuilder);
    }

    private void updateReminderText(String time, String repeats, String reminderNotification){

    }

    /**
     * Off cancels the alarms. On needs both saved values, and if either one is missing nothing is
     * scheduled.
     */
    private void updateReminder(boolean setAlarm){
        if(!setAlarm){
            AlarmBroadcastManager.cancelAlarm(context);
        }else{
            String repeats = prefs.getString("notification_repeat", null);
            String time = prefs.getString("notification_time", null);
            if(repeats == null || time == null){
                return;
            }
            updateReminder(time, repeats);
        }
    }

    /**
     * Sets the hour of the shared reminderCal, then schedules one alarm when repeats is null or
     * "0"; otherwise setReminder schedules a repeating alarm with repeats as its multiplier.
     */
    private void updateReminder(String time, String repeats){
        reminderCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time));
        if(repeats == null || Integer.parseInt(repeats) == 0){
            AlarmBroadcastManager.setSingleAlarm(context, reminderCal, VegService.class);
        }else{
            reminderMultiplier = Integer.parseInt(repeats);
            setReminder();
        }
    }

    /**
     * Schedules the reminder at reminderCal, repeating by reminderMultiplier, plus a second alarm
     * with the com.oblanex.alarms.DAILY tag and multiplier 1, set two hours later.
     */
    private void setReminder(){
        AlarmBroadcastManager.setRepeating(context, reminderCal, reminderMultiplier, VegService.class);
        Calendar weeklyWarning = Calendar.getInstance();
        weeklyWarning.setTimeInMillis(reminderCal.getTimeInMillis());
        // Calendar is lenient by default, so an hour past 23 rolls into the next day: a 22:00
        // reminder puts this alarm at 00:00 on the following day.
        weeklyWarning.set(Calendar.HOUR_OF_DAY, reminderCal.get(Calendar.HOUR_OF_DAY) + 2);
        AlarmBroadcastManager.setRepeating(context, weeklyWarning, 1, VegService.class, "com.oblanex.alarms.DAILY");
    }

    private ApiConnector.WebSyncComplete syncComplete = new ApiConnector.WebSyncComplete() {
        @Override
        public void complete(JSONObject response) {
            try {
                // Only a response with update_from_web set to true shows the message; a parse
                // failure is logged and the screen is left as it was.
                if(response.has("update_from_web") && response.getBoolean("update_from_web")){
                    Snackbar.make(getView(), "Tracking data has been synced with the website.", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("Preferences", "Unable to parse response from web.", e);
            }
        }
    };

    private ApiConnector.WebSyncFailed syncFailed = new ApiConnector.WebSyncFailed() {
        @Override
        public void fail(ApiError error) {
            // A sync that ends after the settings page has lost its view has nowhere to show.
            if(getView() != null){
                Snackbar.make(getView(), "Unable to obtain tracking data from website.", Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used while not connected: a tap only reports that the API is unavailable.
     */
    private Preference.OnPreferenceClickListener connectListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Snackbar.make(getView(), "Currently the API is unavailable.", Snackbar.LENGTH_LONG).show();
            return false;
        }
    };

    /**
     * These two setters switch the connect button's click handler between the disconnect dialog
     * and the unavailable notice.
     */
    public void setConnectListenerDisconnect(){
        connectButton.setOnPreferenceClickListener(disconnectListener);
    }

    public void setConnectListenerConnect(){
        connectButton.setOnPreferenceClickListener(connectListener);
    }

    /**
     * Used while connected: a tap opens the confirmation dialog built in showDisconnectDialog.
     */
    private Preference.OnPreferenceClickListener disconnectListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            showDisconnectDialog();
            return false;
        }
    };

}
