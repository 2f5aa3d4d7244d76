/*
 * Opens SettingsActivity under Robolectric and drives it by clicking row views. The tests check
 * which fragment or activity each row shows and what the sub-screens write to AppSettings and
 * LockSetting. open builds and resumes the activity, and both open and click drain the main looper
 * afterward, so fragment transactions and posted work finish before any assertion. Each test
 * starts with both settings singletons cleared. The cases cover up and back navigation, the
 * EXTRA_ID shortcut, each sub-screen's stored value, the lock switch and lock modes that only take
 * effect once a code is set, the passcode gate in front of hidden apps, and the new badge on the
 * display row.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.config.HomeUtilsTest;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The settings list, the screens its rows open, and what those screens store for the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so a test can pause and resume the same activity, as the home-row check does.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        // The settings singletons outlive a test: let them open this test's preferences.
        ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LockSetting.class, "sInstance", null);
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the tests pass null
     * for the plain list or an intent carrying EXTRA_ID.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment top() {
        // Returns the fragment in the content container: SettingsFragment for the list, or
        // whichever sub-screen a row replaced it with.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private boolean upShown() {
        // Up counts as shown when the action bar's DISPLAY_HOME_AS_UP bit is set; the list itself
        // has the bit cleared.
        return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private Intent nextStarted() {
        // Takes the next activity intent the screen started, so each row check reads only its own
        // launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listRowsOpenTheirScreensAndUpOrBackLeavesThem() {
        open(null);
        assertEquals("Settings", activity.getTitle().toString());
        // This app is the only home, so the row to make it the default is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_set_home).getVisibility());

        // Rows and their expected fragments are paired by index, so the two arrays must stay in
        // the same order.
        int[] rows = {R.id.lin_display, R.id.lin_desktop, R.id.lin_app_drawer, R.id.lin_iconsize,
                R.id.lin_search, R.id.lin_locker, R.id.lin_gesture, R.id.lin_hideapps};
        Class<?>[] screens = {DisplayFragment.class, DesktopFragment.class, AppDrawerFragment.class,
                IconSizeFragment.class, SearchFragment.class, LockSettingFragment.class,
                GestureFragment.class, HideAppsFragment.class};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(top()));
            assertTrue(upShown());
            // Even indexes leave through the action bar's up item and odd ones through back, so
            // each route is used four times over the eight rows.
            if (i % 2 == 0) {
                activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            } else {
                activity.onBackPressed();
            }
            idle();
            // After leaving, the list must be back with its title and without up; the failure
            // message names the index and the fragment found.
            assertTrue(i + " " + top(), top() instanceof SettingsFragment);
            assertFalse(upShown());
            assertEquals("Settings", activity.getTitle().toString());
        }

        click(R.id.lin_themes);
        assertEquals(ThemesActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.lin_weather);
        assertEquals(WeatherActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.lin_about);
        assertEquals(AboutusActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.lin_rate);
        // The rate row opens the store page for this app's package id.
        assertEquals("market://details?id=com.welrovan.smart.android", nextStarted().getDataString());
        click(R.id.lin_share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // No Facebook app here: the page opens in the browser.
        click(R.id.lin_fblike);
        assertEquals("https://www.facebook.com/", nextStarted().getDataString());

        // Another home is the default: the row shows and opens the system's choice.
        HomeUtilsTest.otherHomeIsDefault(activity);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_set_home).getVisibility());
        click(R.id.lin_home);
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextStarted().getAction());

        // Restart kills this process, starts a home intent limited to this package and finishes
        // the activity.
        click(R.id.lin_restart);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(activity.getPackageName(), home.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extraIdClicksThatRow() {
        // EXTRA_ID holds a row's view id, and opening with it acts like a click on that row,
        // landing here on Search with up shown.
        open(new Intent().putExtra(SettingsActivity.EXTRA_ID, R.id.lin_search));
        assertTrue(top() instanceof SearchFragment);
        assertEquals("Search", activity.getTitle().toString());
        assertTrue(upShown());
    }

    @Test
    public void subScreensStoreWhatTheAppReads() {
        open(null);
        click(R.id.lin_desktop);
        // One click on a default-state checkbox stores false for its setting.
        click(R.id.check_desktop_weather);
        assertFalse(AppSettings.get().isDesktopWeatherInfo());
        activity.onBackPressed();

        click(R.id.lin_app_drawer);
        click(R.id.check_drawer_shadow);
        assertFalse(AppSettings.get().isShadowAppDrawer());
        activity.onBackPressed();

        click(R.id.lin_search);
        click(R.id.check_search_bar);
        assertFalse(AppSettings.get().getSearchBarEnable());
        activity.onBackPressed();

        click(R.id.lin_iconsize);
        SeekBar seek = (SeekBar) activity.findViewById(R.id.seek_icon_size);
        // The seek bar counts from MIN_PERCENT, so its progress is the percent minus MIN_PERCENT,
        // and 100% shows as 100 - MIN_PERCENT.
        assertEquals(100 - IconSizeFragment.MIN_PERCENT, seek.getProgress());
        // Moving it to 130 - MIN_PERCENT stores 130 and relabels to 130%; if MIN_PERCENT were 50,
        // the progress set here would be 80.
        seek.setProgress(130 - IconSizeFragment.MIN_PERCENT);
        assertEquals(130, AppSettings.get().getIconSizePercent());
        assertEquals("130%", ((TextView) activity.findViewById(R.id.text_icon_size)).getText().toString());
        activity.onBackPressed();

        click(R.id.lin_gesture);
        // The stored defaults are checked: up opens the drawer, down goes to search.
        assertTrue(((RadioButton) activity.findViewById(R.id.gesture_up_drawer)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.gesture_down_search)).isChecked());
        click(R.id.gesture_up_menu);
        click(R.id.gesture_down_none);
        assertEquals(AppSettings.GESTURE_MENU, AppSettings.get().getSwipeUpAction());
        assertEquals(AppSettings.GESTURE_NONE, AppSettings.get().getSwipeDownAction());
        activity.onBackPressed();

        // Setting another icon pack first makes it visible that the reset puts this app's own
        // package back as the pack.
        AppSettings.get().setIconPack("com.example.theme");
        click(R.id.lin_display);
        click(R.id.btn_reset_theme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button performs the reset, and idle runs any work it posts before
        // the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getPackageName(), AppSettings.get().getIconPack());
    }

    @Test
    public void lockScreenSwitchRunsTheServiceAndModesNeedACode() {
        open(null);
        click(R.id.lin_locker);
        // Switching on stores the flag and starts LockService; the second click clears it and
        // stops the service again.
        click(R.id.switch_lock);
        assertTrue(LockSetting.get().isLockScreenEnable());
        ComponentName service = new ComponentName(activity, LockService.class);
        assertEquals(service, shadowOf(activity.getApplication()).getNextStartedService().getComponent());
        click(R.id.switch_lock);
        assertFalse(LockSetting.get().isLockScreenEnable());
        assertEquals(service, shadowOf(activity.getApplication()).getNextStoppedService().getComponent());

        click(R.id.check_lock_notification);
        assertFalse(LockSetting.get().isNotificationEnabled());

        // Passcode mode holds once a new code is set.
        click(R.id.radio_lock_passcode);
        // The passcode row asks for a new code through a for-result start with EXTRA_SET true, and
        // the mode stays NONE until a result arrives.
        ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), set.intent.getComponent().getClassName());
        assertTrue(set.intent.getBooleanExtra(PasscodeActivity.EXTRA_SET, false));
        assertEquals(LockSetting.LOCK_MODE_NONE, LockSetting.get().getLockMode());
        // RESULT_OK from that request commits passcode mode.
        shadowOf(activity).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertEquals(LockSetting.LOCK_MODE_PASSCODE, LockSetting.get().getLockMode());

        // A cancelled pattern keeps the passcode mode, and its row checked.
        click(R.id.radio_lock_pattern);
        set = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PatternActivity.class.getName(), set.intent.getComponent().getClassName());
        // A cancelled result leaves the earlier mode, passcode, and re-checks its radio button.
        shadowOf(activity).receiveResult(set.intent, Activity.RESULT_CANCELED, null);
        assertEquals(LockSetting.LOCK_MODE_PASSCODE, LockSetting.get().getLockMode());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_lock_passcode)).isChecked());
    }

    @Test
    public void hiddenAppsAskForThePasscodeThenHideCheckedApps() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        open(null);
        // Adds one launcher app to the package manager so the hidden-apps list has a single entry
        // besides this app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        LockSetting.get().setLockMode(LockSetting.LOCK_MODE_PASSCODE);
        AppSettings.get().setRecoveryPasscode("1234");

        click(R.id.lin_hideapps);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), check.intent.getComponent().getClassName());
        // Without EXTRA_SET the passcode screen only checks the stored code, and the list stays on
        // screen until that screen returns.
        assertFalse(check.intent.hasExtra(PasscodeActivity.EXTRA_SET));
        assertTrue(top() instanceof SettingsFragment);
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        idle();
        // Only after RESULT_OK does the hidden-apps screen replace the list.
        assertTrue(top() instanceof HideAppsFragment);

        // This app itself is not offered.
        ListView list = (ListView) activity.findViewById(R.id.list_hide_apps);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only row checks it and stores its package in the hidden set.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Collections.singleton("com.example.notes"), AppSettings.get().getHiddenApps());
    }

    @Test
    public void newBadgeGoesOnceDisplayIsOpened() {
        open(null);
        // The badge shows while the display screen has never been opened on these preferences;
        // opening it once hides the badge, and a freshly opened activity keeps it hidden, so the
        // seen state is stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_change).getVisibility());
        click(R.id.lin_display);
        assertEquals(View.GONE, activity.findViewById(R.id.icon_change).getVisibility());
        open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.icon_change).getVisibility());
    }
}
