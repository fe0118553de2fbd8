/*
 * A settings row that resets the app after the user confirms. Binding hides the progress bar and
 * attaches a click handler; a tap shows the bar, disables the row and opens a confirmation dialog.
 * Confirming runs ResetAppTask over every preference set from PrefsManager, sends its percent
 * progress to the bar, and restarts the app 2.5 seconds after it completes. Cancelling hides the
 * bar and enables the row again. The progressBar field is shared by these callbacks and is
 * reassigned on each bind.
 */
package com.oblanex.vo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Utils;
import com.oblanex.vo.tasks.ResetAppTask;

public class ProgressPreference extends Preference {

    private Context context;
    private ProgressBar progressBar;

    public ProgressPreference(Context context) {
        super(context);
        this.context = context;
        // Each constructor sets the same widget layout, which supplies the progressBar view looked
        // up in onBindViewHolder.
        setWidgetLayoutResource(R.layout.settings_loading_layout);
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWidgetLayoutResource(R.layout.settings_loading_layout);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWidgetLayoutResource(R.layout.settings_loading_layout);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setWidgetLayoutResource(R.layout.settings_loading_layout);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The field is replaced on every bind, so later progress callbacks update the bar of the
        // most recently bound row.
        progressBar = (ProgressBar) holder.findViewById(R.id.progressBar);
        // INVISIBLE rather than GONE keeps the widget's space, so the row does not change size
        // when the bar appears.
        progressBar.setVisibility(View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Disabling the row stops further taps from opening more dialogs. Cancel enables it
                // again.
                holder.itemView.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.settings_reset_app_title);
                builder.setMessage(R.string.settings_reset_app_message);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On confirm the row stays disabled and the bar stays visible, and the
                        // restart follows once the task completes.
                        resetApp();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressBar.setVisibility(View.INVISIBLE);
                        holder.itemView.setEnabled(true);
                    }
                });
                builder.show();
            }
        });
    }

    private void resetApp() {
        SharedPreferences[] allPreferences = PrefsManager.getAllPrefs();
        // The task receives the application context rather than the context this preference was
        // built with.
        ResetAppTask appTask = new ResetAppTask(context.getApplicationContext());
        appTask.setProgressListener(new ResetAppTask.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                // ProgressBar's default maximum is 100, so a percent value maps straight onto the
                // bar.
                progressBar.setProgress(percent);
            }
        });
        appTask.setCompleteListener(new ResetAppTask.CompleteListener() {
            @Override
            public void onComplete() {
                // new Handler() binds to the looper of the thread calling onComplete, so that
                // thread needs a looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.performRestart(context.getApplicationContext());
                    }
                }, 2500);
            }
        });
        // All preference sets are handed to the task at once as its arguments.
        appTask.execute(allPreferences);
    }
}
