package com.welrovan.smart.android.settings;

import android.content.Context;
import android.graphics.Color;

import com.welrovan.smart.android.diy.ThemePack;

/**
 * The loaded theme's colours (ThemePack.getColor by key, with defaults), set again by init each
 * time a theme is loaded. Before any load, get() gives the defaults.
 */
public class ThemeSettings {

    public static final String KEY_DRAWER_APP_TEXT = "drawer_app_text";
    public static final String KEY_CLOCK_DATE = "clock_date";
    public static final String KEY_CLOCK_TIME_AM = "clock_time_am";

    private static ThemeSettings sInstance = new ThemeSettings(null);

    private final int mDrawerAppTextColor;
    private final int mClockDateColor;
    private final int mClockTimeAmColor;

    private ThemeSettings(ThemePack pack) {
        mDrawerAppTextColor = color(pack, KEY_DRAWER_APP_TEXT, Color.WHITE);
        mClockDateColor = color(pack, KEY_CLOCK_DATE, Color.WHITE);
        mClockTimeAmColor = color(pack, KEY_CLOCK_TIME_AM, Color.WHITE);
    }

    private static int color(ThemePack pack, String key, int def) {
        return pack == null ? def : pack.getColor(key, def);
    }

    public static void init(Context context, ThemePack pack) {
        sInstance = new ThemeSettings(pack);
    }

    public static ThemeSettings get() {
        return sInstance;
    }

    public int getDrawerAppTextColor() {
        return mDrawerAppTextColor;
    }

    /** The user's choice in the app drawer settings, not the theme's. */
    public boolean isShadowAppDrawer() {
        return AppSettings.get().isShadowAppDrawer();
    }

    public int getClockDateColor() {
        return mClockDateColor;
    }

    public int getClockTimeAmColor() {
        return mClockTimeAmColor;
    }
}
