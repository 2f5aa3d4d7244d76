package com.welrovan.smart.android.settings.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.welrovan.smart.android.R;

/**
 * Hosts the settings list; sub-screens are stacked over it in android.R.id.content, and up or back
 * takes the top one away.
 */
public class SettingsActivity extends Activity implements FragmentManager.OnBackStackChangedListener {

    /** The view id of a row of the list, which is then clicked once the list is shown. */
    public static final String EXTRA_ID = "extra_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        fm.addOnBackStackChangedListener(this);
        // A restored activity gets its fragments back with the saved state.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(android.R.id.content, new SettingsFragment(), SettingsFragment.TAG_SETTINGS)
                    .commit();
        }
        onBackStackChanged();
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getFragmentManager();
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(fm.getBackStackEntryCount() > 0);
        }
        Fragment top = fm.findFragmentById(android.R.id.content);
        setTitle(top instanceof BaseSettingFragment ? ((BaseSettingFragment) top).getTitleId()
                : R.string.setting_title);
    }

    @Override
    public void onBackPressed() {
        // Takes the top sub-screen away; with only the list left, leaves the settings.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
