/*
 * Shows the about screen: it sets its layout and title, turns on the up arrow when there is an
 * action bar, and fills the version text from this app's versionName. Pressing up closes the
 * activity.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.welrovan.smart.android.R;

/**
 * About: the app's name and the installed version.
 */
public class AboutusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        setTitle(R.string.setting_about);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        String version;
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label is still formatted, with an empty version.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.setting_version, version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar closes the screen. Other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
