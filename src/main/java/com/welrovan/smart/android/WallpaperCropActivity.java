package com.welrovan.smart.android;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Only the wallpaper size rule that ThemeHelper asks for; there is no crop screen.
 */
public class WallpaperCropActivity {

    /**
     * The display's longer side high and, on a phone, twice its shorter side wide (at least as
     * wide as high) so the wallpaper can scroll with the pages; on a large screen the longer side
     * both ways.
     */
    public static Point getDefaultWallpaperSize(Resources res, WindowManager windowManager) {
        Point real = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(real);
        int longSide = Math.max(real.x, real.y);
        int shortSide = Math.min(real.x, real.y);
        boolean large = res.getConfiguration().smallestScreenWidthDp >= 720;
        int width = large ? longSide : Math.max(2 * shortSide, longSide);
        return new Point(width, longSide);
    }
}
