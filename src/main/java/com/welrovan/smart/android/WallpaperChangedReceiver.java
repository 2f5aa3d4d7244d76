package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps track of whose wallpaper is up. ThemeHelper sets mIsMyWallaper just before it sets a
 * theme's wallpaper (mWallpaperPackage), so the change that follows is taken as this app's and
 * the flag is used up. A change without the flag came from elsewhere: the theme no longer owns
 * the wallpaper.
 */
public class WallpaperChangedReceiver extends BroadcastReceiver {

    public static boolean mIsMyWallaper = false;
    public static String mWallpaperPackage = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction()))
            return;
        if (!mIsMyWallaper)
            mWallpaperPackage = null;
        mIsMyWallaper = false;
    }
}
