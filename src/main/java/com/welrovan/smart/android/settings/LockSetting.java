/*
 * Keeps the lock screen's switches and its lock mode in a private preferences file of their own,
 * behind a process-wide instance. get() builds it lazily from the application context; init
 * replaces it. isSecLockEnabled joins the mode stored here with the code AppSettings holds, and
 * the lock view asks it before every unlock.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.smart.android.LauncherApplication;

/**
 * The lock screen's settings, kept in SharedPreferences. The passcode or pattern itself is
 * AppSettings' recovery passcode or pattern.
 */
public class LockSetting {

    /**
     * Stored under the mode key; setLockMode takes any int, and a value other than passcode or
     * pattern counts as no lock in isSecLockEnabled.
     */
    public static final int LOCK_MODE_NONE = 0;
    public static final int LOCK_MODE_PASSCODE = 1;
    public static final int LOCK_MODE_PATTERN = 2;

    private static final String PREFS_NAME = "lock_settings";
    private static final String KEY_ENABLE = "lock_screen_enable";
    private static final String KEY_NOTIFICATION = "lock_notification_enable";
    private static final String KEY_MODE = "lock_mode";

    private static LockSetting sInstance;

    private final SharedPreferences mPrefs;

    private LockSetting(Context context) {
        // The application context keeps the instance from holding an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        sInstance = new LockSetting(context);
    }

    public static synchronized LockSetting get() {
        if (sInstance == null) {
            sInstance = new LockSetting(LauncherApplication.getContext());
        }
        return sInstance;
    }

    public boolean isLockScreenEnable() {
        // Off until enabled; LockService stops itself after an unlock when this is false.
        return mPrefs.getBoolean(KEY_ENABLE, false);
    }

    public void setLockScreenEnable(boolean enable) {
        mPrefs.edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    public boolean isNotificationEnabled() {
        // On unless switched off.
        return mPrefs.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enable) {
        mPrefs.edit().putBoolean(KEY_NOTIFICATION, enable).apply();
    }

    /** 0 none, 1 passcode, 2 pattern. */
    public int getLockMode() {
        return mPrefs.getInt(KEY_MODE, LOCK_MODE_NONE);
    }

    public void setLockMode(int mode) {
        mPrefs.edit().putInt(KEY_MODE, mode).apply();
    }

    /** A passcode or pattern guards the unlock when one is chosen and set. */
    public boolean isSecLockEnabled() {
        // Mode passcode with an empty stored passcode gives false, so the lock opens without a
        // check until a code is saved.
        int mode = getLockMode();
        if (mode == LOCK_MODE_PASSCODE) {
            return !AppSettings.get().getRecoveryPasscode().isEmpty();
        } else if (mode == LOCK_MODE_PATTERN) {
            return !AppSettings.get().getRecoveryPattern().isEmpty();
        }
        return false;
    }
}
