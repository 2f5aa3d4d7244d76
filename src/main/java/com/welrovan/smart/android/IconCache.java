package com.welrovan.smart.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.welrovan.smart.android.diy.ThemeHelper;

import java.util.HashMap;

/**
 * Themed app icons by component: the app's own icon drawn at one fixed size, then passed through
 * the current theme (ThemeHelper.load). flush() drops them all, so the next request themes again.
 */
public class IconCache {

    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<ComponentName, Bitmap>();
    private final int mIconBitmapSize;

    IconCache(Context context) {
        mIconBitmapSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DeviceProfile.DEFAULT_ICON_SIZE_DP, context.getResources().getDisplayMetrics()));
    }

    public synchronized Bitmap getIcon(ComponentName component, ResolveInfo info, PackageManager pm) {
        Bitmap icon = mCache.get(component);
        if (icon == null) {
            icon = ThemeHelper.get().load(toBitmap(info.loadIcon(pm)), component);
            mCache.put(component, icon);
        }
        return icon;
    }

    public synchronized void flush() {
        mCache.clear();
    }

    private Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b.getWidth() == mIconBitmapSize && b.getHeight() == mIconBitmapSize) {
                return b;
            }
        }
        Bitmap b = Bitmap.createBitmap(mIconBitmapSize, mIconBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, mIconBitmapSize, mIconBitmapSize);
        d.draw(c);
        return b;
    }
}
