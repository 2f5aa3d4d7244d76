package com.welrovan.smart.android.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

/**
 * Whether this app is the home screen, and the way to the system's choice of home.
 */
public final class HomeUtils {

    private HomeUtils() {
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /**
     * True when the Home key comes to this app: it is the chosen default or the only home. While
     * no default is chosen among several, the system's chooser answers and this is false.
     */
    public static boolean isDefaultSet(Activity activity) {
        ResolveInfo info = activity.getPackageManager().resolveActivity(homeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && activity.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Opens the system's screen for the default home app; back returns to the caller, the screen
     * of class {@code caller}, which checks again on resume. Where that screen is missing (before
     * Android 5), the Home intent itself brings up the chooser while no default is set.
     */
    public static void selectHome(Activity activity, Class<? extends Activity> caller) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(homeIntent());
        }
    }
}
