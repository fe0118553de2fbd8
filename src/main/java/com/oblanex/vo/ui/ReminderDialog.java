/*
 * A dialog for choosing a reminder time, a repeat value and a notification sound. On creation it
 * reads the saved time and repeat from the default preferences and selects the matching spinner
 * entries. setupNotificationSound then either shows the sound of the "reminder_notifications"
 * channel with a link to its system settings (Android O and later) or fills a sound spinner whose
 * choices write notification_tone at once. Save stores the time and repeat and passes them, with
 * the current sound, to the listener before dismissing. Cancel only dismisses, so sound changes
 * made through the spinner are already stored.
 */
package com.oblanex.vo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class ReminderDialog extends Dialog {

    public Dialog dialog;
    public Button save;
    public Button cancel;
    public SharedPreferences defaultPrefs = PrefsManager.getDefaultPrefs();
    public Activity activity;
    public Spinner reminderTime, reminderRepeat, notificationSound;
    public TextView oreoSoundSection;

    /**
     * Spinner positions index these lists and arrays directly, so their order must match the
     * spinners' entries, e.g. time position 2 is "16" and 16.
     */
    private ArrayList<String> timeStrings = new ArrayList<>(Arrays.asList("8", "12", "16", "20"));
    private ArrayList<String> repeatStrings = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "7", "14"));
    private int[] times = {8, 12, 16, 20};
    private int[] repeats = {0, 1, 2, 3, 7, 14};

    private String currentReminderTime, currentReminderRepeat, currentSound;

    public OnNotificationChange listener;

    public interface OnNotificationChange {
        void notificationChanged(String time, String repeat, String sound);
    }

    /**
     * The time and repeat passed in are overwritten in onCreate by the values read from
     * preferences.
     */
    public ReminderDialog(Activity activity, String currentTime, String currentRepeat, String currentSound) {
        super(activity);
        this.activity = activity;
        currentReminderTime = currentTime;
        currentReminderRepeat = currentRepeat;
        this.currentSound = currentSound;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminder_dialog);

        save = findViewById(R.id.dialog_button_save);
        cancel = findViewById(R.id.dialog_button_cancel);
        reminderTime = findViewById(R.id.reminder_time);
        reminderRepeat = findViewById(R.id.reminder_repeat);
        notificationSound = findViewById(R.id.reminder_sound);
        oreoSoundSection = findViewById(R.id.oreo_notification_text);

        // A missing key gives null, and null selects the first entry below.
        currentReminderTime = defaultPrefs.getString("notification_time", null);
        currentReminderRepeat = defaultPrefs.getString("notification_repeat", null);

        reminderTime.setSelection(currentReminderTime != null ? timeStrings.indexOf(currentReminderTime) : 0);
        reminderRepeat.setSelection(currentReminderRepeat != null ? repeatStrings.indexOf(currentReminderRepeat) : 0);

        // Passing null means no newly supplied sound title, so the saved tone decides the
        // selection.
        setupNotificationSound(null);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean saved = saveNewSettings();
                if (saved) {
                    if (listener != null) {
                        int selectedTime = reminderTime.getSelectedItemPosition();
                        int selectedRepeat = reminderRepeat.getSelectedItemPosition();
                        // The listener receives the same strings just written to preferences, plus
                        // the sound resolved by setupNotificationSound or chosen since.
                        listener.notificationChanged(String.valueOf(times[selectedTime]), String.valueOf(repeats[selectedRepeat]), currentSound);
                    }
                    dismiss();
                } else
                    Toast.makeText(activity, "Unable to save new notification settings.", Toast.LENGTH_LONG).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(OnNotificationChange notificationListener) {
        this.listener = notificationListener;
    }

    public void setupNotificationSound(String sound) {
        // From Android O the sound belongs to the notification channel, so it is only shown here
        // and changed in system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id must match the one used in the settings intent below.
            NotificationChannel channel = notificationManager.getNotificationChannel("reminder_notifications");

            if (channel != null) {
                Uri notificationSound = channel.getSound();
                Ringtone r = RingtoneManager.getRingtone(activity, notificationSound);
                // The channel's sound URI is shown by its ringtone title.
                currentSound = r.getTitle(activity);
            } else
                currentSound = "None";

            notificationSound.setVisibility(View.GONE);
            oreoSoundSection.setText(currentSound);
            oreoSoundSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settings = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    settings.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    settings.putExtra(Settings.EXTRA_CHANNEL_ID, "reminder_notifications");
                    activity.startActivity(settings);
                }
            });
        } else {
            // load up notification settings saved in settings
            currentSound = defaultPrefs.getString("notification_tone", null);
            // The custom entry shows a title but stands for this stored tone, such as a URI.
            final String savedSound = currentSound;
            oreoSoundSection.setVisibility(View.GONE);
            // A value of 0 leaves the spinner on "None", its default selection.
            int customPosition = 0;

            ArrayList<String> dropdownItems = new ArrayList<>();
            // The fixed entries are 0 "None", 1 "SELECT", which opens the picker, and 2 "Default";
            // any custom entry becomes position 3.
            dropdownItems.add("None");
            dropdownItems.add("SELECT");
            dropdownItems.add("Default");

            // A sound passed in is added as position 3 and selected, taking precedence over the
            // stored tone.
            if (sound != null) {
                dropdownItems.add(sound);
                customPosition = dropdownItems.size() - 1;
            } else if (currentSound != null) {
                String title;
                // Stored values containing "content" are parsed as URIs and shown by their
                // ringtone title; any other value is shown as stored.
                if (currentSound.contains("content")) {
                    Uri notification = Uri.parse(currentSound);
                    Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                    title = r.getTitle(getContext());
                } else {
                    title = currentSound;
                }

                // check if saved sound is default
                if (currentSound.contains("Default"))
                    customPosition = 2;
                else {
                    dropdownItems.add(title);
                    customPosition = dropdownItems.size() - 1;
                }
            }

            ArrayAdapter<String> soundAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, dropdownItems);
            notificationSound.setAdapter(soundAdapter);

            if (customPosition > 0)
                notificationSound.setSelection(customPosition);

            notificationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking "SELECT" leaves currentSound unchanged until a result comes back.
                    if (position == 1) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Alert Sound");
                        // A null existing URI opens the picker with nothing preselected.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        // The picked ringtone arrives in this activity's onActivityResult.
                        activity.startActivityForResult(intent, SettingsFragment.REQUEST_CODE);

                    } else if (position == 0) {
                        // "None" removes the key and clears currentSound, so Save passes null to
                        // the listener.
                        SharedPreferences.Editor editor = defaultPrefs.edit();
                        editor.remove("notification_tone");
                        editor.apply();
                        currentSound = null;

                    } else {
                        SharedPreferences.Editor editor = defaultPrefs.edit();
                        // Default stores its text; a custom sound keeps its stored tone rather
                        // than its title. Save reports the sound chosen here.
                        currentSound = position == 2 ? parent.getItemAtPosition(position).toString() : savedSound;
                        editor.putString("notification_tone", currentSound);
                        editor.apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * The positions index the times and repeats arrays, and apply() queues the write without
     * waiting for it, so the method returns true every time.
     */
    private boolean saveNewSettings() {
        int selTime = reminderTime.getSelectedItemPosition();
        int selRepeat = reminderRepeat.getSelectedItemPosition();

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString("notification_time", String.valueOf(times[selTime]));
        editor.putString("notification_repeat", String.valueOf(repeats[selRepeat]));
        editor.apply();
        return true;
    }
}
