/*
 * Presents the launcher's top-level settings menu, where every row in the inflated layout reports
 * its click to onClick. Depending on the row, onClick opens a sub-settings fragment through
 * showFragment, starts another activity, or runs an action such as restart. Sub-fragments are
 * added over android.R.id.content on a back-stack entry named TAG_SETTINGS, so Back returns to
 * this menu. When the host activity's intent carries SettingsActivity.EXTRA_ID, the matching row
 * is clicked once on first creation. Opening hidden apps can first require a lock check, whose
 * result comes back through onActivityResult.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.weather.WeatherActivity;

public class SettingsFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Tags handed to showFragment for the fragments it adds; TAG_SETTINGS instead names the shared
     * back-stack entry.
     */
    public static final String TAG_SETTINGS = "tag_main";
    public static final String TAG_DISPLAY = "tag_display";
    public static final String TAG_DRAWER = "tag_drawer";
    public static final String TAG_LOCKER = "tag_lockscreen";
    public static final String TAG_DESKTOP = "tag_desktop";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_GESTURE = "tag_gesture";
    public static final String TAG_HIDEAPPS = "tag_hideapps";
    public static final String TAG_ICONSIZE = "tag_iconsize";
    public static final String TAG_ABOUT = "tag_about";
    public static final String TAG_EFFECT = "tag_effects";
    public static final String TAG_HIDENLOC = "tag_hiddenlock";
    /**
     * Request code for the passcode or pattern screen; onActivityResult matches it so hidden apps
     * open only after a successful check.
     */
    private static int REQUEST_VERIFY_LOCK = 18;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.lin_home).setOnClickListener(this);
        view.findViewById(R.id.lin_display).setOnClickListener(this);
        view.findViewById(R.id.lin_desktop).setOnClickListener(this);
        view.findViewById(R.id.lin_app_drawer).setOnClickListener(this);
        view.findViewById(R.id.lin_locker).setOnClickListener(this);
        view.findViewById(R.id.lin_themes).setOnClickListener(this);
        view.findViewById(R.id.lin_search).setOnClickListener(this);
        view.findViewById(R.id.lin_hideapps).setOnClickListener(this);
        view.findViewById(R.id.lin_gesture).setOnClickListener(this);
        view.findViewById(R.id.lin_iconsize).setOnClickListener(this);
        view.findViewById(R.id.lin_about).setOnClickListener(this);
        view.findViewById(R.id.lin_rate).setOnClickListener(this);
        view.findViewById(R.id.lin_restart).setOnClickListener(this);
        view.findViewById(R.id.lin_share).setOnClickListener(this);
        view.findViewById(R.id.lin_fblike).setOnClickListener(this);
        view.findViewById(R.id.lin_weather).setOnClickListener(this);


        // The change badge on the display row shows while Utilities.newLayoutIcon is true; tapping
        // lin_display marks it read and hides it.
        boolean show = Utilities.newLayoutIcon(getActivity());
        view.findViewById(R.id.icon_change).setVisibility(show ? View.VISIBLE : View.GONE);

        if (getActivity().getIntent().hasExtra(SettingsActivity.EXTRA_ID)) {
            // After recreation the deep-link click is skipped, so the extra's row is clicked only
            // on first creation and not again after a configuration change.
            if (savedInstanceState != null) {
                return;
            }
            // The extra holds a view id from this layout, and 0 means none; for example,
            // R.id.lin_search here opens SearchFragment as if tapped.
            int id = getActivity().getIntent().getIntExtra(SettingsActivity.EXTRA_ID, 0);
            if (id != 0) {
                view.findViewById(id).performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed check returns another result code and leaves the menu unchanged.
        if (requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode) {
            showFragment(HideAppsFragment.getInstance(false), TAG_HIDEAPPS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Checked on every resume because the user can change the default home app in the
            // system chooser opened from lin_home and then come back.
            boolean set = HomeUtils.isDefaultSet(getActivity());
            getView().findViewById(R.id.lin_set_home).setVisibility(set ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_weather:
                startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
            case R.id.lin_home: {
                boolean set = HomeUtils.isDefaultSet(getActivity());
                // Once this launcher is the default home, tapping the row does nothing.
                if (!set) HomeUtils.selectHome(getActivity(), SettingsActivity.class);
            }
            break;
            case R.id.lin_display:
                Utilities.markReadLayoutIcon(getActivity());
                getView().findViewById(R.id.icon_change).setVisibility(View.GONE);
                showFragment(new DisplayFragment(), TAG_DISPLAY);
                break;
            case R.id.lin_desktop:
                showFragment(new DesktopFragment(), TAG_DESKTOP);
                break;
            case R.id.lin_app_drawer:
                showFragment(new AppDrawerFragment(), TAG_DRAWER);
                break;
            case R.id.lin_iconsize:
                showFragment(new IconSizeFragment(), TAG_ICONSIZE);
                break;
            case R.id.lin_search:
                showFragment(new SearchFragment(), TAG_SEARCH);
                break;
            case R.id.lin_locker:
                showFragment(new LockSettingFragment(), TAG_LOCKER);
                break;

            case R.id.lin_gesture:
                showFragment(new GestureFragment(), TAG_GESTURE);
                break;
            case R.id.lin_themes:
                startActivity(new Intent(getActivity(), ThemesActivity.class));
                break;
            case R.id.lin_hideapps:
                // 1 = passcode lock, 2 = pattern lock
                int lockType = LockSetting.get().getLockMode();
                // The lock screen is only used when the matching recovery value is stored; any
                // other mode, or passcode mode with an empty recovery passcode, falls through to
                // open hidden apps directly.
                if (lockType == LockSetting.LOCK_MODE_PASSCODE && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
                	startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_VERIFY_LOCK);
                }
                else if (lockType == LockSetting.LOCK_MODE_PATTERN && !AppSettings.get().getRecoveryPattern().isEmpty()) {
                	startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_VERIFY_LOCK);
                } else {
                    showFragment(HideAppsFragment.getInstance(false), TAG_HIDEAPPS);
                }
                break;
            case R.id.lin_restart:
                restart();
                break;
            case R.id.lin_rate:
                ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android");
                break;
            case R.id.lin_share:
                ThemeUtils.shareLauncher(getActivity());
                break;
            case R.id.lin_fblike:
                // Opens the installed app when that package is present, otherwise the page in a
                // browser.
                if (Utilities.isPackageInstalled(getActivity(), "com.facebook.katana")) {
                    Utilities.openFacebookApp(getActivity());
                } else {
                    Utilities.openFbInBrowser(getActivity());
                }
                break;
            case R.id.lin_about:
                startActivity(new Intent(getActivity(), AboutusActivity.class));
                break;
            default:
                break;
        }
    }
       
    /**
     * Clears DataHandler connections and theme state, relaunches this launcher's home activity in
     * a fresh task, and kills the current process so everything restarts from scratch.
     */
    private void restart() {
        try {
        	DataHandler.get(getActivity().getApplicationContext()).disconnectAll();
        	ThemeHelper.get().reset(getActivity().getApplicationContext());

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // setFlags replaces any flags with CLEAR_TASK, then addFlags adds NEW_TASK; CLEAR_TASK
            // only takes effect together with NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Limiting the HOME intent to this package keeps another home app from answering
                // it; if starting fails, the catch retries with the explicit Launcher component.
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                intent.setComponent(new ComponentName(getActivity().getApplicationContext(),
                        Launcher.class));
                startActivity(intent);
            } finally {
                // The finally block runs whether or not either start succeeded, so this process is
                // always ended once the relaunch has been attempted.
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses add rather than replace, so this menu stays underneath; the back-stack entry lets Back
     * pop the sub-screen, and the action bar shows an up arrow.
     */
    public void showFragment(Fragment fragment, String tag) {
        getActivity().getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .addToBackStack(TAG_SETTINGS)
                .commit();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
