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

    /**
     * The launch intent of an installed clock app, one that shows alarms; null when there is none.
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
        return null;
    }
}
