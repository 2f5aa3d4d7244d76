/*
 * Keeps the launcher's settings in one private SharedPreferences file behind a process-wide
 * instance. Every getter reads its key with a fixed default, and every setter writes one key with
 * apply(), which updates the in-memory values at once and saves to disk in the background.
 * initInstance replaces the instance; get() otherwise builds it on first use. LockSetting reads
 * the recovery passcode and pattern from here, so a blank value there means no code is set.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.smart.android.LauncherApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own settings, kept in SharedPreferences. get() works before initInstance: it then
 * opens the preferences through the application context.
 */
public class AppSettings {

    /**
     * The preference file's name; changing it leaves every stored value behind.
     */
    public static final String PREFS_NAME = "app_settings";

    /** What a swipe on the home screen does. */
    public static final int GESTURE_NONE = 0;
    /**
     * Stored as plain ints under the swipe keys; the setters take any int without checking it.
     */
    public static final int GESTURE_APP_DRAWER = 1;
    public static final int GESTURE_MENU = 2;
    public static final int GESTURE_SEARCH = 3;

    /**
     * These strings are the names the values are stored under; renaming one makes its getter fall
     * back to the default.
     */
    private static final String KEY_ICON_PACK = "icon_pack";
    private static final String KEY_FIRST_LAUNCH = "app_first_launch";
    private static final String KEY_SEARCH_BAR = "search_bar_enable";
    private static final String KEY_DESKTOP_WEATHER = "desktop_weather_info";
    private static final String KEY_RECOVERY_PASSCODE = "recovery_passcode";
    private static final String KEY_RECOVERY_PATTERN = "recovery_pattern";
    private static final String KEY_HIDDEN_APPS = "hidden_apps";
    private static final String KEY_ICON_SIZE = "icon_size_percent";
    private static final String KEY_SHADOW_DRAWER = "shadow_app_drawer";
    private static final String KEY_SWIPE_UP = "gesture_swipe_up";
    private static final String KEY_SWIPE_DOWN = "gesture_swipe_down";

    private static AppSettings sInstance;

    private final SharedPreferences mPrefs;

    private AppSettings(Context context) {
        // The application context keeps the long-lived instance from holding an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initInstance(Context context) {
        // Replaces any instance get() built; both read the same file, so stored values are the
        // same either way.
        sInstance = new AppSettings(context);
    }

    /**
     * Synchronized so that two threads calling at once do not each build an instance.
     */
    public static synchronized AppSettings get() {
        if (sInstance == null) {
            sInstance = new AppSettings(LauncherApplication.getContext());
        }
        return sInstance;
    }

    public String getIconPack() {
        return mPrefs.getString(KEY_ICON_PACK, "");
    }

    public void setIconPack(String pkg) {
        mPrefs.edit().putString(KEY_ICON_PACK, pkg).apply();
    }

    public boolean isAppFirstLaunch() {
        // True until setAppFirstLaunch(false) is stored.
        return mPrefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setAppFirstLaunch(boolean first) {
        mPrefs.edit().putBoolean(KEY_FIRST_LAUNCH, first).apply();
    }

    public boolean getSearchBarEnable() {
        return mPrefs.getBoolean(KEY_SEARCH_BAR, true);
    }

    public void setSearchBarEnable(boolean enable) {
        mPrefs.edit().putBoolean(KEY_SEARCH_BAR, enable).apply();
    }

    public boolean isDesktopWeatherInfo() {
        return mPrefs.getBoolean(KEY_DESKTOP_WEATHER, true);
    }

    public void setDesktopWeatherInfo(boolean show) {
        mPrefs.edit().putBoolean(KEY_DESKTOP_WEATHER, show).apply();
    }

    public String getRecoveryPasscode() {
        return mPrefs.getString(KEY_RECOVERY_PASSCODE, "");
    }

    public void setRecoveryPasscode(String passcode) {
        // Null is stored as an empty string, which LockSetting.isSecLockEnabled reads as no
        // passcode.
        mPrefs.edit().putString(KEY_RECOVERY_PASSCODE, passcode == null ? "" : passcode).apply();
    }

    public String getRecoveryPattern() {
        return mPrefs.getString(KEY_RECOVERY_PATTERN, "");
    }

    public void setRecoveryPattern(String pattern) {
        mPrefs.edit().putString(KEY_RECOVERY_PATTERN, pattern == null ? "" : pattern).apply();
    }

    /** Package names of the apps left out of the app drawer. */
    public Set<String> getHiddenApps() {
        // The set from getStringSet must not be modified, so callers get a fresh copy they may
        // change.
        return new HashSet<String>(mPrefs.getStringSet(KEY_HIDDEN_APPS, new HashSet<String>()));
    }

    public void setHiddenApps(Set<String> packages) {
        // A copy is stored so later changes to the caller's set do not reach the preferences; a
        // null set throws NullPointerException here.
        mPrefs.edit().putStringSet(KEY_HIDDEN_APPS, new HashSet<String>(packages)).apply();
    }

    /** Icon size as a percentage of the default size. */
    public int getIconSizePercent() {
        // 100 means the default size; 120 would be a fifth larger.
        return mPrefs.getInt(KEY_ICON_SIZE, 100);
    }

    public void setIconSizePercent(int percent) {
        mPrefs.edit().putInt(KEY_ICON_SIZE, percent).apply();
    }

    public boolean isShadowAppDrawer() {
        return mPrefs.getBoolean(KEY_SHADOW_DRAWER, true);
    }

    public void setShadowAppDrawer(boolean shadow) {
        mPrefs.edit().putBoolean(KEY_SHADOW_DRAWER, shadow).apply();
    }

    public int getSwipeUpAction() {
        // With nothing stored, swipe up opens the app drawer and swipe down (below) opens search.
        return mPrefs.getInt(KEY_SWIPE_UP, GESTURE_APP_DRAWER);
    }

    public void setSwipeUpAction(int action) {
        mPrefs.edit().putInt(KEY_SWIPE_UP, action).apply();
    }

    public int getSwipeDownAction() {
        return mPrefs.getInt(KEY_SWIPE_DOWN, GESTURE_SEARCH);
    }

    public void setSwipeDownAction(int action) {
        mPrefs.edit().putInt(KEY_SWIPE_DOWN, action).apply();
    }
}
