package com.welrovan.smart.android.diy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Loads theme packs and keeps them by package until reset() (a theme package may have been
 * updated or another applied).
 */
public class ThemeProvider {

    private static final HashMap<String, ThemePack> sPacks = new HashMap<String, ThemePack>();

    public static synchronized ThemePack loadAndGetIconPack(Context context, String packageName) {
        ThemePack pack = sPacks.get(packageName);
        if (pack == null) {
            pack = new ThemePack(context.getApplicationContext(), packageName);
            sPacks.put(packageName, pack);
        }
        return pack;
    }

    public static synchronized void reset() {
        sPacks.clear();
    }

    /** The theme's wallpaper, decoded; null when the package or its wallpaper is missing. */
    public static Bitmap getWallpaperOfPackage(Activity activity, String packageName) {
        return loadAndGetIconPack(activity, packageName).getWallpaperBitmap();
    }
}
