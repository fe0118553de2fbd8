/*
 * Shows and records the intake for the date given by MainActivity.getPageDateMillis, as a whole
 * count from one spinner plus a fraction from another. onCreateView reads that date's stored total
 * from the log preferences, keyed with Keys.logDateFormat, shows it and moves both spinners to
 * match. The update button reads the spinners, passes the amount to Utils.trackIntake, shows the
 * returned total and then tells the OnNewTrack listener, if one is set. updateFromDate,
 * updateDisplay and updateDisplayWithAmount let the host refresh the shown total for another date
 * or a new value.
 */
package com.oblanex.vo.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.MainActivity;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TrackFragment extends Fragment
{
	private Context context;
	private Spinner cupsSpinner;
	private Spinner fractionsSpinner;
	private Button updateButton;

	private TextView goalTitle;
	private TextView goalAmount;
	private TextView goalSubtitle;
    private TextView dailyGoalAmount;

	/**
	 * Numerator and denominator of the last fraction saved, filled by setFractionNumbers; 0.25
	 * gives {1, 4}.
	 */
	private int[] fractionSep = new int[2];
	private SimpleDateFormat formatter = Keys.logDateFormat;

	private SharedPreferences logs = PrefsManager.getLogPrefs();
	private SharedPreferences times = PrefsManager.getTimePrefs();

	public static TrackFragment newInstance(Context context) {
		TrackFragment fragment = new TrackFragment();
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

	/**
	 * Optional; after each save it gets the amount just entered, not the new total.
	 */
	public OnNewTrack listener;

	public void setListener(OnNewTrack listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track, container, false);

		goalTitle = (TextView) view.findViewById(R.id.today_total_title);
		goalAmount = (TextView) view.findViewById(R.id.today_total_amount);
		goalSubtitle = (TextView) view.findViewById(R.id.today_total_subtitle);

		cupsSpinner = (Spinner) view.findViewById(R.id.cups_whole);
		fractionsSpinner = (Spinner) view.findViewById(R.id.cups_fraction);
		updateButton = (Button) view.findViewById(R.id.update_button);

        dailyGoalAmount = (TextView) view.findViewById(R.id.goal_text);

        SharedPreferences prefs = PrefsManager.getDefaultPrefs();
        // 0 when no goal has been stored; the float is formatted into the goal_text string.
        float currentGoal = prefs.getFloat("goal", 0);

        dailyGoalAmount.setText(getResources().getString(R.string.goal_text, currentGoal));

		ArrayAdapter<CharSequence> adapterFraction = ArrayAdapter.createFromResource(context, R.array.measure_cups_fraction, android.R.layout.simple_spinner_item);
		adapterFraction.setDropDownViewResource(R.layout.spinner_layout);
		fractionsSpinner.setAdapter(adapterFraction);

		ArrayAdapter<CharSequence> adapterWhole = ArrayAdapter.createFromResource(context, R.array.measure_cups_whole, android.R.layout.simple_spinner_item);
		adapterWhole.setDropDownViewResource(R.layout.spinner_layout);
		cupsSpinner.setAdapter(adapterWhole);

		long milli = MainActivity.getPageDateMillis();

		// The key is the page date in log format; a date with no entry reads as 0.
		float currentIntake = logs.getFloat(formatter.format(milli), 0);

		// With nothing logged, the spinners stay on their first items.
		if(currentIntake == 0)
		{
			goalAmount.setText(getDisplayString(0, 0f));
		}
		else
		{
			// Splits the total, e.g. 2.75 gives whole 2 and fraction 0.75.
			int wholeAmount = (int)Math.floor(currentIntake);
			float fraction = currentIntake % 1;

			goalAmount.setText(getDisplayString(wholeAmount, fraction));

			updateSpinners(wholeAmount, fraction);
		}

		updateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Get Selected Values From Spinners...
				String[] fractions = getResources().getStringArray(R.array.measure_cups_fraction_values);
				// The fraction spinner's position indexes a parallel values array, so
				// measure_cups_fraction and measure_cups_fraction_values must keep the same order
				// and length.
				float fraction = Float.parseFloat(fractions[fractionsSpinner.getSelectedItemPosition()]);

				String wholeString = cupsSpinner.getSelectedItem().toString();
				// Each item of the whole-count array must parse as an integer.
				int whole = Integer.parseInt(wholeString);

				// An entry of zero and zero is refused with a message and nothing is saved.
				if(whole == 0 && fraction == 0f)
				{
					Toast.makeText(context, R.string.empty_selection_update, Toast.LENGTH_LONG).show();
				}
				else
				{
					saveAndUpdate(whole, fraction);

					if(listener != null)
					{
						listener.onTrack(whole, fraction);
					}
				}
			}
		});

		return view;
	}

	private void saveAndUpdate(int whole, float fraction)
	{
		long milli = MainActivity.getPageDateMillis();
		// trackIntake gets the entered amount for the page date, and the value it returns is what
		// gets split and shown.
		float newValue = Utils.trackIntake(context, whole, fraction, milli);
		setFractionNumbers(fraction);

		int w = (int)Math.floor(newValue);
		float f = newValue % 1;

		goalAmount.setText(getDisplayString(w, f));
	}

	private String getDisplayString(int whole, float fraction)
	{
		return Utils.getDisplayString(context, whole, fraction);
	}

	/**
	 * Compares floats exactly; any fraction other than 0, 0.25 and 0.5 is stored as 3/4.
	 */
	private void setFractionNumbers(float fraction)
	{
		if(fraction == 0)
		{
			fractionSep[0] = 0;
			fractionSep[1] = 0;
		}
		else if(fraction == .25f)
		{
			fractionSep[0] = 1;
			fractionSep[1] = 4;
		}
		else if(fraction == .5f)
		{
			fractionSep[0] = 1;
			fractionSep[1] = 2;
		}
		else
		{
			fractionSep[0] = 3;
			fractionSep[1] = 4;
		}
	}

	/**
	 * Only the text changes; the spinners keep their selections.
	 */
	public void updateDisplayWithAmount(float amount)
	{
		Toast.makeText(getContext(), "New Website track event. Updating Amounts.", Toast.LENGTH_SHORT).show();

		goalAmount.setText(getDisplayString((int)Math.floor(amount), amount % 1));
	}

	public void updateDisplay(float newAmount)
	{
		int w = (int)Math.floor(newAmount);
		float f = newAmount % 1;

		goalAmount.setText(getDisplayString(w, f));
	}

	/**
	 * Unlike updateDisplay, it reads the total stored for the given date and also moves the
	 * spinners to it.
	 */
	public void updateFromDate(Calendar updatedCal)
	{
		long milli = updatedCal.getTimeInMillis();
		String key = formatter.format(milli);

		// Update Textview with date change saved in SharedPrefs
		SharedPreferences logs = PrefsManager.getLogPrefs();
		float amount = logs.getFloat(key, 0);

		goalAmount.setText(getDisplayString((int)Math.floor(amount), amount % 1));

		updateSpinners((int)Math.floor(amount), amount % 1);
	}

	/**
	 * The whole count is used directly as a position, so the whole-count list must start at 0 and
	 * step by 1. A fraction goes to the smallest bucket that holds it, e.g. 0.3 selects position
	 * 2.
	 */
	private void updateSpinners(int whole, float fraction)
	{
		cupsSpinner.setSelection(whole);

		if(fraction > 0)
		{
			if(fraction <= .25f)
				fractionsSpinner.setSelection(1);
			else if(fraction <= .5f)
				fractionsSpinner.setSelection(2);
			else
				fractionsSpinner.setSelection(3);
		}
		else
		{
			fractionsSpinner.setSelection(0);
		}
	}

    /**
     * Lets the host react to each saved entry.
     */
    public interface OnNewTrack
    {
        void onTrack(int whole, float fraction);
    }
}
