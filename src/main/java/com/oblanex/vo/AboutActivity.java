/*
 * Fills the about screen's version line from the installed app version and its website line from a
 * constant in Keys.
 */
package com.oblanex.vo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.oblanex.vo.helpers.Keys;
import com.oblanex.vo.helpers.Utils;

/**
 * Shows the app's name, its version and the website.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = findViewById(R.id.about_version);
        // The version string is inserted into a formatted resource string rather than shown on its
        // own.
        version.setText(getString(R.string.about_version, Utils.getAppVersion(this)));
        TextView website = findViewById(R.id.about_website);
        website.setText(Keys.WEBSITE_LINK);
    }
}
