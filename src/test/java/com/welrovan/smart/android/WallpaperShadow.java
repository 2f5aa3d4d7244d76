package com.welrovan.smart.android;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of the system wallpaper: Robolectric 4.18.1's own ShadowWallpaperManager names a
 * class that SDK 35 lacks (android.app.wallpaper.WallpaperDescription), so WallpaperManager cannot
 * load with it. This one keeps the wallpaper and the suggested size, and announces the change as
 * the system does.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    private static Bitmap sWallpaper;
    private static int sWidth = -1;
    private static int sHeight = -1;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        sWallpaper = bitmap;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return sWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return sHeight;
    }

    /** The wallpaper last set, or null. */
    public static Bitmap wallpaper() {
        return sWallpaper;
    }

    @Resetter
    public static void reset() {
        sWallpaper = null;
        sWidth = -1;
        sHeight = -1;
    }
}
