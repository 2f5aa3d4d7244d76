package com.welrovan.smart.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * The application: opens the settings, sets up analytics when stats are sent (release builds)
 * and starts the lock service when the lock screen is enabled.
 */
public class LauncherApplication extends Application {

    /** Analytics events go out only from release builds; utils.Log reads this. */
    public static boolean LAUNCHER_SEND_STATS = !BuildConfig.DEBUG;
    public static FirebaseAnalytics mFirebaseAnalytics;

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        AppSettings.initInstance(this);
        LockSetting.init(this);
        if (LAUNCHER_SEND_STATS) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        if (LockSetting.get().isLockScreenEnable()) {
            startService(new Intent(this, LockService.class));
        }
    }

    /** The application context, for settings read before any activity hands one in. */
    public static Context getContext() {
        return sContext;
    }
}
