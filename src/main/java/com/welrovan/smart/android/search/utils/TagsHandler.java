package com.welrovan.smart.android.search.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

import java.util.List;

/**
 * Finds the apps behind the launcher's shortcuts.
 */
public class TagsHandler {

    /** Clock apps of common devices, tried when no app answers the show-alarms intent. */
    private static final String[] CLOCK_PACKAGES = {
            "com.google.android.deskclock",
            "com.android.deskclock",
            "com.sec.android.app.clockpackage",
            "com.htc.android.worldclock",
            "com.motorola.blur.alarmclock",
            "com.lge.clock",
            "com.sonyericsson.organizer",
            "com.asus.deskclock",
    };

    /**
     * The launch intent of an installed clock app: one that shows alarms, else a known clock
     * package; null when there is none.
     */
    public static Intent getClockIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> alarms = pm.queryIntentActivities(new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        for (ResolveInfo info : alarms) {
            Intent launch = pm.getLaunchIntentForPackage(info.activityInfo.packageName);
            if (launch != null) {
                return launch;
            }
        }
        for (String pkg : CLOCK_PACKAGES) {
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            if (launch != null) {
                return launch;
            }
        }
        return null;
    }
}
