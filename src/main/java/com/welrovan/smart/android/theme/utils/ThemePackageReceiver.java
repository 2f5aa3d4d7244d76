package com.welrovan.smart.android.theme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An app was installed, updated or removed: refreshes which theme packages are installed and
 * tells the open theme lists (ThemeFragment listens for PACKGE_CHANGED).
 */
public class ThemePackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeUtils.get().update(context);
        context.sendBroadcast(new Intent(ThemeUtils.THEME_INTENT_PACKGE_CHANGED).setPackage(context.getPackageName()));
    }
}
