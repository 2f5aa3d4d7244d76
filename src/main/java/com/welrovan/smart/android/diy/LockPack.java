package com.welrovan.smart.android.diy;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The lock screen's art of a theme package: its lock_* drawables, looked up by name in that
 * package's resources. A name the theme does not ship gives null, and the caller keeps its own art.
 */
public class LockPack {

    public static final String ARROW_OPEN = "lock_arrow_open";
    public static final String CAMERA = "lock_camera";
    public static final String OPEN_LOCK = "lock_open_lock";
    public static final String SLIDE_TO_UNLOCK_BG = "lock_slide_to_unlock_bg";
    public static final String BATTERY_CHARGING = "lock_battery_charging";

    private final ThemePack mTheme;

    private LockPack(ThemePack theme) {
        mTheme = theme;
    }

    /**
     * The lock art of the given theme package; its resources are null when the package is not
     * installed, and every lookup then gives null.
     */
    public static LockPack loadAndGetLockPack(Context context, String packageName) {
        return new LockPack(ThemeProvider.loadAndGetIconPack(context, packageName));
    }

    public Drawable loadDrawable(String name) {
        return mTheme.loadDrawable(name);
    }

    /**
     * The battery art for a level in percent: lock_battery_charging while charging, else the
     * step at or below the level among 0, 20, 40, 60, 80 and 100.
     */
    public Drawable getBatteryDrawable(int level, boolean charging) {
        if (charging)
            return loadDrawable(BATTERY_CHARGING);
        int step = Math.max(0, Math.min(100, level)) / 20 * 20;
        return loadDrawable("lock_battery_" + step);
    }
}
