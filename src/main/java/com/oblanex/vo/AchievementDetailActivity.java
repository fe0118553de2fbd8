/*
 * Shows a single achievement passed in the launching intent, in either a completed or a locked
 * layout. A completion time stored in the challenge preferences under the achievement's log key is
 * checked first, then the achievement's own completed flag. A completed achievement shows its date
 * and icon; a locked one hides the completion row and gets a white title.
 */
package com.oblanex.vo;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.helpers.PrefsManager;
import com.oblanex.vo.helpers.Keys;

import java.text.SimpleDateFormat;

/**
 * Displays achievement details when an achievement is clicked on.
 */
public class AchievementDetailActivity extends AppCompatActivity {

	private TextView achievement_unlocked;
	private TextView title;
	private TextView content;
	private TextView lockedText;
	private ImageView image;
	private LinearLayout unlockedOn;
	private LinearLayout lockedLayout;

	private Achievement achievement;
	private SimpleDateFormat formatter = Keys.pageDateFormat;
	SharedPreferences prefs = PrefsManager.getChallengePrefs();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) { 		
		// Window features such as content transitions must be requested before content is added,
		// which is why this comes ahead of setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// With no extras the activity finishes, but onCreate keeps running; achievement stays null
		// and the filling block below is skipped.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			achievement = extras.getParcelable("achievement");
		} else {
			finish();
		}

		image = (ImageView) findViewById(R.id.achievement_image);
		unlockedOn = (LinearLayout)findViewById(R.id.unlocked_on);
		lockedLayout = (LinearLayout)findViewById(R.id.locked_layout);
		content = (TextView) findViewById(R.id.achievement_details);
		title = (TextView) findViewById(R.id.achievement_title);
		lockedText = (TextView) findViewById(R.id.locked_text);
		achievement_unlocked = (TextView)findViewById(R.id.achievement_unlocked);

		if (achievement != null) {
			// Zero is returned for a missing key and means no stored completion time.
			long completedOn = prefs.getLong(achievement.getLogKey(), 0);
			
			if (completedOn > 0 || achievement.isCompleted()){
				lockedLayout.setVisibility(View.GONE);
				lockedText.setVisibility(View.GONE);
				String text = "Completed on  ";
				// A stored time wins over the achievement's own date; for example, a stored 0 with
				// isCompleted true falls back to getCompletedOn. SimpleDateFormat treats the long
				// as milliseconds since the epoch.
				if (completedOn > 0){
					text += formatter.format(completedOn);
				} else {
					text += formatter.format(achievement.getCompletedOn());
				}
				achievement_unlocked.setText(text);
				image.setImageDrawable(getResources().getDrawable(achievement.getIcon()));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				unlockedOn.setVisibility(View.GONE);
				// A locked achievement keeps lockedLayout and lockedText visible.
				title.setTextColor(getResources().getColor(android.R.color.white));
			}
        	title.setText(achievement.getName());
        	content.setText(achievement.getDescription());

        	toolbar.setTitle(achievement.getName());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAfterTransition();
				} else {
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
