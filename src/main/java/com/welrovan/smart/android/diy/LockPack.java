package com.welrovan.smart.android.diy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    private final String mPackageName;
    private final Resources mResources;

    private LockPack(String packageName, Resources res) {
        mPackageName = packageName;
        mResources = res;
    }

    /**
     * The lock art of the given theme package; its resources are null when the package is not
     * installed, and every lookup then gives null.
     */
    public static LockPack loadAndGetLockPack(Context context, String packageName) {
        return new LockPack(packageName, ThemePack.resourcesOf(context, packageName));
    }

    private int idOf(String name) {
        if (mResources == null || name == null)
            return 0;
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }

    public Drawable loadDrawable(String name) {
        int id = idOf(name);
        if (id == 0)
            return null;
        try {
            return mResources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public Bitmap loadBitmap(String name) {
        int id = idOf(name);
        return id == 0 ? null : BitmapFactory.decodeResource(mResources, id);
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
