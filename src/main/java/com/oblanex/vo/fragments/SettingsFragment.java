/*
 * Lets the user edit profile and reminder settings, saving each choice to the page
 * SharedPreferences as soon as a spinner or switch changes. onCreateView inflates the layout,
 * fills the age, time and tone lists, and attaches listeners. It then moves each spinner to its
 * stored value; because the listeners are already attached, these restored selections can run them
 * and write the same values again. Gender, age and exercise changes each save their value and pass
 * all three current values to Utils.recalculateGoal. The time and repeat spinners share
 * reminderCal and reminderMultiplier: the time sets the hour, the repeat shifts the date, and
 * updateReminder schedules a repeating broadcast to AlarmReceiver.
 */
package com.oblanex.vo.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.AboutActivity;
import com.oblanex.vo.BuildConfig;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;
import com.oblanex.vo.receivers.AlarmReceiver;
import com.oblanex.vo.ui.EnumAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsFragment extends Fragment
{
	/**
	 * Set through newInstance or setContext, and in onAttach; onCreateView builds its adapters and
	 * RingtoneManager from it.
	 */
	private Context context;

	/**
	 * Last chosen profile values; each update method saves its own value and hands the other two,
	 * as they stand, to Utils.recalculateGoal.
	 */
	private Keys.Gender currentGender;
	private int currentAge;
	private Keys.ExerciseAmount currentAmount;

	/**
	 * The tone picker is started through the host activity with this code, so its result arrives
	 * in the activity's onActivityResult, not in this fragment.
	 */
	public static final int REQUEST_CODE = 5;
	/**
	 * Request code of the reminder PendingIntent; updateReminder and setRemind both pair it with
	 * an intent to AlarmReceiver, so a cancel matches the alarm that was set.
	 */
	public static final int NOTIFICATION_TIMER = 11;

	Spinner genderSpinner;
	Spinner ageSpinner;
	Spinner exerciseSpinner;
	Spinner messageSpinner;
	Spinner timeSpinner;
	Spinner recurSpinner;
	Spinner alertSpinner;
	Switch alarmSwitch;
	Button aboutButton;
	ScrollView mainScroll;
    TextView messageView;
    Button connectButton;
	NumberPicker agePicker;

	private EnumAdapter exerciseAdapter;
	/**
	 * Adapter over Keys.Gender values for the gender spinner.
	 */
	private EnumAdapter adapter;

  /**
   * Text of the last selected time and repeat items; reminderRepeat is also saved under
   * "notification_repeat".
   */
  private String reminderTime, reminderRepeat;

  private ArrayList<String> times = new ArrayList<>();

	private ArrayList<String> tonesList = new ArrayList<>();

	/**
	 * URI from the last setRingtone call; the tone listener saves this instead of the item text
	 * when the last item is selected.
	 */
	private Uri chosenSound;
	private RingtoneManager toneManager;
	private ArrayAdapter<String> tonesAdapter;

	/**
	 * Page preferences used for every read and write here; each write goes through apply, so it is
	 * saved in the background.
	 */
	private SharedPreferences prefs = PrefsManager.getPagePrefs();

	/**
	 * Start time of the repeating alarm; it begins at the current moment, then the time spinner
	 * sets hour and minute and the repeat spinner moves the date.
	 */
	private Calendar reminderCal = Calendar.getInstance();
	private long reminderInterval = 1000*60*60*24; // (24 hrs)
	/**
	 * Number of days between reminders; the alarm interval is reminderInterval times this, so it
	 * stays 0 until a repeat option is chosen, and is 0 again after "Don't repeat".
	 */
	private int reminderMultiplier = 0;

    private boolean webConnected = false;
    private boolean allowWebConnection = false;
    private boolean alarmEnabled;

	/**
	 * Tone list index to select once the listeners are attached, or -1 when no tone was saved,
	 * which leaves the spinner on its first item.
	 */
	private int selectTone = -1;

	/**
	 * Sets the context before the fragment is attached, so onCreateView can use it even if
	 * onAttach has not yet replaced it.
	 */
	public static SettingsFragment newInstance(Context context)
	{
		SettingsFragment fragment = new SettingsFragment();
		fragment.setContext(context);
		return fragment;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A fragment made again through the no-argument constructor gets its context here too.
		this.context = context;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Needs context already set by newInstance, setContext or onAttach.
		toneManager = new RingtoneManager(context);
		alarmEnabled = prefs.getBoolean("notifications_enabled", false);

		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		adapter = new EnumAdapter(context, R.layout.spinner_layout, Keys.Gender.values());

		genderSpinner = (Spinner)view.findViewById(R.id.gender_spinner);
		ageSpinner = (Spinner)view.findViewById(R.id.age_spinner);
		exerciseSpinner = (Spinner)view.findViewById(R.id.exercise_spinner);
		timeSpinner = (Spinner)view.findViewById(R.id.reminder_time_spinner);
		recurSpinner = (Spinner)view.findViewById(R.id.reminder_repeat_spinner);
		alertSpinner = (Spinner)view.findViewById(R.id.reminder_sound_spinner);
		messageSpinner = (Spinner)view.findViewById(R.id.reminder_message_spinner);
		alarmSwitch = (Switch)view.findViewById(R.id.reminder_enabled);
		aboutButton = (Button) view.findViewById(R.id.about_button);
        connectButton = (Button) view.findViewById(R.id.web_connect_button);
		mainScroll = (ScrollView)view.findViewById(R.id.main_scroll_view);

        webConnected = prefs.getBoolean("web_connected", false);
        allowWebConnection = BuildConfig.ALLOW_WEB_CONNECT;

		// Initialize Screens and set up event listeners...

		messageSpinner.setEnabled(false);

		// --------------------------------------------------------
		// Gender Spinner...
		genderSpinner.setAdapter(adapter);
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Keys.Gender selected = (Keys.Gender) parent.getItemAtPosition(position);
				updateGender(selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// --------------------------------------------------------
		// Age Spinner...
		List<Integer> ages = new ArrayList<>();
		// Ages 1 to 99, so the list index is always the age minus one; the age listener and the
		// restore of currentAge both rely on this.
		for(int i = 1; i < 100; i++)
		{
			ages.add(i);
		}

		ArrayAdapter<Integer> ageAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, ages);
		ageSpinner.setAdapter(ageAdapter);
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 holds age 1
				updateAge(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// --------------------------------------------------------
		// Exercise Amount Spinner...
		exerciseAdapter = new EnumAdapter(context, R.layout.spinner_layout, Keys.ExerciseAmount.values());
		exerciseSpinner.setAdapter(exerciseAdapter);

		exerciseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Keys.ExerciseAmount selected = (Keys.ExerciseAmount) parent.getItemAtPosition(position);
				updateExerciseAmount(selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// --------------------------------------------------------
		// Reminder Time Spinner...

		ArrayList<String> reminderTimes = new ArrayList<>();
		// Item 0 is "None" and item i is hour i for i from 1 to 24, 25 items in all; curHour
		// becomes "PM" from 13 on, so i = 13 gives "13:00 PM".
		String curHour = "AM";
		reminderTimes.add("None");
		for(int i = 1; i <= 24; i++)
		{
			if(i > 12)
				curHour = "PM";
			reminderTimes.add(String.valueOf(i) + ":00 " + curHour);
		}

		ArrayAdapter<String> reminderAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, reminderTimes);
		timeSpinner.setAdapter(reminderAdapter);
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				reminderTime = timeSpinner.getSelectedItem().toString();
				// Position i is hour i on the hour; "None" takes the reminder away.
				if(position == 0)
				{
					setRemind(false);
				}
				else
				{
					// The position is the hour of day, e.g. position 7 gives 07:00; with the
					// default lenient Calendar, position 24 rolls over to 00:00 of the next day.
					reminderCal.set(Calendar.HOUR_OF_DAY, position);
					reminderCal.set(Calendar.MINUTE, 0);
					// Returns without scheduling while no repeat option has been chosen.
					updateReminder();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// --------------------------------------------------------
		// Notification Tone Spinner...

		ArrayList<String> tones = new ArrayList<>();
		tones.add("None");
		tones.add("SELECT");
		tones.add("Default");

		// A saved tone that is neither empty nor "Default" (a name or a URI string) becomes a
		// fourth item and is selected; "Default" or an empty value selects index 2; nothing saved
		// leaves selectTone at -1.
		String notify = prefs.getString("notification_tone", null);
		if(notify != null)
		{
			if(notify.length() != 0 && !notify.equals("Default"))
			{
				tones.add(notify);
				selectTone = tones.size() - 1;
			}
			else
			{
				selectTone = 2;
			}
		}

		tonesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, tones);
		alertSpinner.setAdapter(tonesAdapter);
		alertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 1 ("SELECT") opens the system picker for notification sounds with no
				// current sound marked; the chosen sound comes back through setRingtone.
				if(position == 1)
				{
					// Start Select Previous OR Select New Sound Flow
					Intent tonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					tonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					tonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Alert Sound");
					tonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
					getActivity().startActivityForResult(tonePicker, REQUEST_CODE);
				}
				else if(position == 0)
				{
					// Remove Ringtone from Preferences
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove("notification_tone");
					editor.apply();
				}
				else
				{
					// Save Currently Selected Notification Tone to Preferences (Previous or Default)
					SharedPreferences.Editor editor = prefs.edit();
					// Stores the spinner text of the item, e.g. "Default" or the saved name, or the URI
					// of the sound that setRingtone added last.
					editor.putString("notification_tone", chosenSound != null && position == parent.getCount() - 1
							? chosenSound.toString() : parent.getItemAtPosition(position).toString());
					editor.apply();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// --------------------------------------------------------
		// Reminder Repeat Spinner...

		recurSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Stays true unless "Don't repeat" is chosen, which cancels the alarm instead of
				// scheduling it.
				boolean hasSet = true;

				reminderRepeat = parent.getItemAtPosition(position).toString();
				// The days added for the previous choice are taken off first, so they don't add up.
				reminderCal.add(Calendar.DATE, -reminderMultiplier);

				// Set Preferences to User Choice...
				if(reminderRepeat.equals(getString(R.string.settings_repeat_daily)))
				{
					// Example: switching from weekly to daily first takes 7 days off and then adds
					// 1, so the start lies one day past the base date, not eight.
					reminderCal.add(Calendar.DATE, 1);
					reminderMultiplier = 1;
				}
				else if(reminderRepeat.equals(getString(R.string.settings_repeat_bidaily)))
				{
					reminderCal.add(Calendar.DATE, 2);
					reminderMultiplier = 2;
				}
				else if(reminderRepeat.equals(getString(R.string.settings_repeat_three_days)))
				{
					reminderCal.add(Calendar.DATE, 3);
					reminderMultiplier = 3;
				}
				else if(reminderRepeat.equals(getString(R.string.settings_repeat_weekly)))
				{
					reminderCal.add(Calendar.DATE, 7);
					reminderMultiplier = 7;
				}
				else if(reminderRepeat.equals(getString(R.string.settings_repeat_biweekly)))
				{
					reminderCal.add(Calendar.DATE, 14);
					reminderMultiplier = 14;
				}
				else if(reminderRepeat.equals(getString(R.string.settings_repeat_none)))
				{
					// The date is left at the base value and the multiplier reset, so the next
					// repeat choice adds its days from the base date.
					hasSet = false;
					reminderMultiplier = 0;
				}

				// The repeat label is saved in every case, including "Don't repeat".
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("notification_repeat", reminderRepeat);
				editor.apply();

				if(hasSet)
				{
					updateReminder();
				}
				else
				{
					setRemind(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// ---------------------------------------------------------------------
		// Initialize User Values for All Spinners...

		currentAge = prefs.getInt("age", 0);
		if(currentAge > 0)  // Spinner is set up for values from position of 1 to 99
		{
			ageSpinner.setSelection(currentAge-1);
		}

		// Maps the stored gender to a spinner position: MALE 0, FEMALE 1, any other gender 2; a
		// null result leaves the spinner as it is.
		currentGender = Keys.Gender.getGender(prefs.getInt("gender", 0));
		if(currentGender != null)
		{
			int pos = (currentGender == Keys.Gender.MALE) ? 0 : (currentGender == Keys.Gender.FEMALE) ? 1 : 2;
			genderSpinner.setSelection(pos);
		}

		// A missing value is read as 1 before being turned into an amount; positions map LT30 to
		// 0, LT60 to 1, any other amount to 2.
		currentAmount = Keys.ExerciseAmount.getAmount(prefs.getInt("exercise_amount", 1));
		if(currentAmount != null)
		{
			int pos = (currentAmount == Keys.ExerciseAmount.LT30) ? 0 : (currentAmount == Keys.ExerciseAmount.LT60) ? 1 : 2;
			exerciseSpinner.setSelection(pos);
		}

		boolean reminderEnabled = prefs.getBoolean("notifications_enabled", false);

		// Initialize Remind me switch...
		alarmSwitch.setChecked(reminderEnabled);

		// If reminders are disabled, disable their spinners immediately...
		if(!reminderEnabled)
		{
			// Runs before the switch listener exists, so restoring the off state only disables the
			// time, repeat and tone spinners.
			disableReminders();
		}

		// Attached after setChecked so that restoring the switch does not rewrite
		// "notifications_enabled"; a toggle stores the flag and enables or disables the spinners,
		// but does not set or cancel the alarm itself.
		alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					enableReminders();
				else
					disableReminders();

				updateFutureNotifications(isChecked);
			}
		});

		// Applied after the tone listener is attached, so the restored selection can run it and
		// save the tone again.
		if(selectTone > -1)
			alertSpinner.setSelection(selectTone);

		aboutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
			}
		});

        // A connected state stored earlier changes only the button label here.
        if(webConnected)
            connectButton.setText(getResources().getText(R.string.settings_connect_connect));

        // BuildConfig.ALLOW_WEB_CONNECT alone decides whether a tap shows the Snackbar or calls
        // connectToWeb.
        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!allowWebConnection)
                    showConnectionNotAllowedToast();
                else
                    connectToWeb();
            }
        });

		return view;
	}

    /**
     * Anchored to mainScroll, so it needs onCreateView to have run.
     */
    private void showConnectionNotAllowedToast()
    {
        // Show Snackbar that feature is not allowed.
        Snackbar.make(mainScroll, "We Apologize but the web connect feature is current unavailable.", Snackbar.LENGTH_LONG).show();
    }

    private void updateGender(Keys.Gender selected)
	{
		currentGender = selected;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("gender", selected.getValue());
		editor.apply();

		Utils.recalculateGoal(context, currentAge, currentAmount, selected);
	}

	/**
	 * Needs onCreateView to have run, since it uses tonesAdapter and alertSpinner, and ringtone
	 * must not be null. It saves the URI, appends the name as the last tone item and selects it,
	 * so the listener then saves chosenSound's URI again; each call appends another item, so two
	 * picks leave both names in the list.
	 */
	public void setRingtone(Uri ringtone, String name)
	{
		chosenSound = ringtone;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("notification_tone", chosenSound.toString());
		editor.apply();

		tonesList.add(name);
		tonesAdapter.add(name);
		tonesAdapter.notifyDataSetChanged();
		alertSpinner.setSelection(alertSpinner.getAdapter().getCount()-1);
	}

	/**
	 * Receives position + 1 from the age spinner, so age is in 1 to 99.
	 */
	private void updateAge(int age)
	{
		currentAge = age;
		// Set Preference to User Choice...
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("age", age);
		editor.apply();

		Utils.recalculateGoal(context, age, currentAmount, currentGender);
	}

	private void updateExerciseAmount(Keys.ExerciseAmount selected)
	{
		currentAmount = selected;
		// Set Preference to User Choice...
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("exercise_amount", selected.getValue());
		editor.apply();

		Utils.recalculateGoal(context, currentAge, selected, currentGender);
	}

	/**
	 * Only changes whether the reminder spinners respond; saved values and the alarm stay as they
	 * are.
	 */
	private void disableReminders()
	{
		timeSpinner.setEnabled(false);
		recurSpinner.setEnabled(false);
		alertSpinner.setEnabled(false);
	}

	private void enableReminders()
	{
		timeSpinner.setEnabled(true);
		recurSpinner.setEnabled(true);
		alertSpinner.setEnabled(true);
	}

	/**
	 * Only stores the flag; scheduling is left to updateReminder and setRemind.
	 */
	private void updateFutureNotifications(boolean isEnabled)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("notifications_enabled", isEnabled);
		editor.apply();
	}

	/**
	 * Schedules a repeating RTC_WAKEUP alarm that starts at reminderCal and repeats every
	 * reminderInterval × reminderMultiplier ms, e.g. weekly gives 86,400,000 × 7 = 604,800,000 ms.
	 */
	private void updateReminder()
	{
		// Nothing repeats until a repeat option is chosen.
		if(reminderMultiplier == 0)
		{
			return;
		}
		Intent notificationIntent = new Intent(getActivity(), AlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), NOTIFICATION_TIMER, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The PendingIntent with the same request code and an equal intent is cancelled first, so
		// an earlier schedule is dropped before the new one is set.
		cancelAlarmIfExists(context, NOTIFICATION_TIMER, notificationIntent);

		AlarmManager man = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		if(man != null)
		{
			man.setRepeating(AlarmManager.RTC_WAKEUP, reminderCal.getTimeInMillis(), reminderInterval * reminderMultiplier, alarmIntent);
		}
		else
		{
			Toast.makeText(context, "No Alarm manager is available to set reminder.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acts only on false; passing true does nothing.
	 */
	private void setRemind(boolean alarmEnabled)
	{
		if(!alarmEnabled)
		{
			Intent notificationIntent = new Intent(getActivity(), AlarmReceiver.class);
			cancelAlarmIfExists(context, NOTIFICATION_TIMER, notificationIntent);
		}
	}

	/**
	 * getBroadcast with flags 0 returns the PendingIntent matching requestCode and intent,
	 * creating one if none exists, and cancel then removes any alarm that uses it; exceptions are
	 * printed and swallowed, so a failure here doesn't stop the caller.
	 */
	private void cancelAlarmIfExists(Context context, int requestCode, Intent intent)
	{
		try
		{
			PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if(alarmManager != null)
				alarmManager.cancel(sender);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    private void connectToWeb()
    {
    }
}
