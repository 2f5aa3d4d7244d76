/*
 * Keeps one process-wide instance that loads the selected theme package as a ThemePack with its
 * matching LockPack, then serves themed icons, the label typeface, the all-apps drawable and the
 * theme wallpaper from it. loadTheme records the name it loaded, so later calls with the same name
 * skip work until reset clears it. init and resetNinit take that name from AppSettings. Static
 * helpers start ApplyThemeActivity, switch back to the app's own package, send theme-change
 * broadcasts and push a wallpaper scaled to the display's real size to WallpaperManager. Saved
 * wallpaper dimensions are suggested to WallpaperManager only when they differ from its current
 * values.
 */
package com.welrovan.smart.android.diy;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.WindowManager;

import com.android.gallery3d.common.Utils;
import com.welrovan.smart.android.ApplyThemeActivity;
import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.WallpaperChangedReceiver;
import com.welrovan.smart.android.WallpaperCropActivity;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ThemeSettings;

import java.io.IOException;
import java.io.InputStream;

public class ThemeHelper {
    /**
     * Created eagerly, and the constructor is private, so get() always returns this same object.
     */
    private static ThemeHelper instance = new ThemeHelper();

    private ThemePack themePack;
    /**
     * Context from the latest loadTheme call; getWallpaperDrawable uses its resources to wrap the
     * bitmap.
     */
    private Context context;
    private LockPack mLockPack;


    private ThemeHelper() {
    }

    /**
     * Name last loaded by loadTheme; null forces the next loadTheme to load again instead of
     * returning early.
     */
    public String loadedPackage =null;


    public static ThemeHelper get() {
        return instance;
    }

    public static void init(Context c) {
        instance.loadTheme(c, AppSettings.get().getIconPack());
    }


    /**
     * Clearing first matters: without it, loadTheme would skip reloading when the setting still
     * names the loaded package.
     */
    public static void resetNinit(Context c) {
        instance.reset();
        instance.loadTheme(c, AppSettings.get().getIconPack());
    }


    public ThemePack getTheme() {
        return themePack;
    }


    /**
     * True only when a package is loaded and it equals the icon pack now in AppSettings, so
     * changing the setting makes this false without reloading anything.
     */
    public boolean isLoaded() {
        if (loadedPackage == null)
            return false;
        if (AppSettings.get().getIconPack().equals(loadedPackage))
            return true;
        return false;
    }


    public void reset() {
        loadedPackage =null;
        ThemeProvider.reset();
    }


    public boolean isLoaded(String pack) {
        if (loadedPackage != null && loadedPackage.equals(pack))
            return true;
        return false;
    }



    /**
     * Returns true when the name is already loaded, or when a fresh load produced a pack with
     * resources; an empty name returns false and only stores the context. loadedPackage is set
     * even when loading yields no resources, so a second call with the same name returns true
     * without retrying.
     */
    public boolean loadTheme(Context context, String resPacName) {
        boolean b = false;
        this.context = context;
        if (!resPacName.isEmpty()) {
            if (isLoaded(resPacName))
                b = true;
            else {
                themePack = ThemeProvider.loadAndGetIconPack(context, resPacName);
                // ThemeSettings is initialised from the result right after loading, even when that
                // result is null.
                ThemeSettings.init(context, themePack);

                mLockPack = LockPack.loadAndGetLockPack(context, resPacName);

                loadedPackage = resPacName;

                if (themePack != null && themePack.getResourcesOrNull() != null)
                    b = true;
            }
        }
        return b;
    }

    public Typeface getTypeface() {
        return this.themePack == null ? null : themePack.getLabelTypeface();
    }

    /**
     * Falls back to solid blue when the pack has no resources, but themePack itself must already
     * be non-null, which holds only after loadTheme reached the loading branch.
     */
    public Drawable getWallpaperDrawable() {
        Drawable defaultWallpaper = new ColorDrawable(Color.BLUE);
        Resources res = themePack.getResourcesOrNull();
        if (res != null)
            return new BitmapDrawable(context.getResources(), themePack.getWallpaperBitmap());
        return defaultWallpaper;
    }

    /**
     * Resolves the pack's wallpaper name as a drawable in the pack's own package. It returns null
     * when the id is 0 or when any exception, including one from null resources, is swallowed. The
     * caller owns the returned stream and must close it.
     */
    public InputStream regenerateInputStream() {
        Resources res = themePack.getResourcesOrNull();

        try {

            int resourceId = res.getIdentifier(themePack.wallpaper,
                    "drawable", themePack.getPackageName());

            if (resourceId != 0)
                return res.openRawResource(resourceId);

        } catch (Exception e) {
        }


        return null;
    }


    public Bitmap getThemeWallpaper() {
        Resources res = themePack.getResourcesOrNull();
        if (res != null)
            return themePack.getWallpaperBitmap();
        return null;
    }

    public LockPack getLockPack(Context con) {
        if (mLockPack == null) {
            String resPacName = AppSettings.get().getIconPack();
            mLockPack = LockPack.loadAndGetLockPack(con, resPacName);
        }
        return mLockPack;
    }

    public LockPack getLockPack(){
        if (mLockPack == null) {
            Context c = LauncherAppState.getInstance().getContext();
            if(c != null) {
                String resPacName = AppSettings.get().getIconPack();
                mLockPack = LockPack.loadAndGetLockPack(c, resPacName);
            }
        }
        return mLockPack;
    }

    /**
     * Each RGB row uses the same weights 0.3, 0.59 and 0.11, so all three output channels hold one
     * luminance value while alpha passes through unchanged; pure red (255,0,0) becomes roughly
     * (76,76,76).
     */
    Bitmap getGrayscale(Bitmap src) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas c = new Canvas(dest);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]{
                0.3f, 0.59f, 0.11f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 0,
                0, 0, 0, 1, 0,
        });
        p.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(src, 0, 0, p);
        return dest;
    }


    /**
     * Falls back to the unthemed bitmap when no pack is loaded or the pack has no icon for this
     * component.
     */
    public Bitmap load(Bitmap iconNoTheme, ComponentName cname) {
        Bitmap icon = iconNoTheme;
        if (themePack != null) {
            icon = themePack.getIcon(iconNoTheme, cname);
            if (icon == null)
                icon = iconNoTheme;
        }
        return icon;
    }

    public Drawable getAllAppsIcon() {
        return themePack != null ? themePack.loadDrawable("all_apps")
                : null;
    }
    
    /**
     * Points the icon-pack setting at this app's own package and sends both broadcasts, restricted
     * to that package, only when loadTheme reports success.
     */
    public static void resetToDefault(Context context) {
        if (context != null) {
            String pname=context.getPackageName();
            AppSettings.get().setIconPack(pname);
            if (get().loadTheme(context,pname)) {
                context.sendBroadcast(new Intent("com.welrovan.smart.android.intent.action.THEME_CHANGED").setPackage(
                        pname));
                context.sendBroadcast(new Intent("com.welrovan.smart.android.action.THEME_RESET").setPackage(
                        pname));
            }
        }
    }

    public void reset(Context context) {
        if (context != null) {
            // Clearing the name makes loadTheme reload the current setting instead of returning
            // early, so edits to an already loaded pack are picked up.
            loadedPackage = null;
            String pname = AppSettings.get().getIconPack();
            if (loadTheme(context, pname))
                context.sendBroadcast(new Intent(
                        "com.welrovan.smart.android.intent.action.THEME_CHANGED").setPackage(pname));
        }
    }
    /**
     * Does nothing when the package is not installed; CLEAR_TOP brings an existing
     * ApplyThemeActivity to the front instead of stacking a new one.
     */
    public static void setPackage(Activity context, String packageName) {
        if (Tool.isPackageInstalled(packageName, context.getPackageManager())) {
            context.startActivity(
                    new Intent(context, ApplyThemeActivity.class)
                            .putExtra("package", packageName)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }





    public static void setWallpaper(Activity activity, Bitmap wallpaper) {
        Point maxDims = new Point();
        // Real size includes system bars, so the wallpaper covers the whole physical screen.
        activity.getWindowManager().getDefaultDisplay().getRealSize(maxDims);
        int height = maxDims.y;
        int width = maxDims.x;
        InputStream is = null;
        try {
            // Set before the wallpaper changes so WallpaperChangedReceiver can tell that this
            // change came from the launcher.
            WallpaperChangedReceiver.mIsMyWallaper=true;
            is = get().regenerateInputStream();

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, opt);
            // extractThumbnail scales and centre-crops to exactly the display size; on a 1080x2340
            // screen, a square bitmap is scaled to 2340 high and trimmed at the sides to 1080
            // wide.
            Bitmap decodedSampleBitmap = ThumbnailUtils.extractThumbnail(wallpaper,
                    width, height);

            WallpaperManager wm = WallpaperManager.getInstance(activity);
            wm.setBitmap(decodedSampleBitmap);
            wm.suggestDesiredDimensions(width, height);
        } catch (IOException e) {
        } finally {
            Utils.closeSilently(is);
        }

    }

    public static void setWallpaper(Activity activity, String pack) {
        // Stored in the receiver's static field first, and that field, not the argument, is then
        // read to fetch the bitmap.
        WallpaperChangedReceiver.mWallpaperPackage=pack;
        Bitmap bitmap = ThemeProvider.getWallpaperOfPackage(activity, WallpaperChangedReceiver.mWallpaperPackage);
        setWallpaper(activity, bitmap);
    }

    protected static void updateWallpaperDimensions(Activity c, WallpaperManager wallpaperManager, int width, int height) {
        String spKey = LauncherAppState.getSharedPreferencesKey();
        SharedPreferences sp = c.getSharedPreferences(spKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A zero in either dimension removes both keys, so suggestWallpaperDimension falls back to
        // the default size.
        if (width != 0 && height != 0) {
            editor.putInt(WALLPAPER_WIDTH_KEY, width);
            editor.putInt(WALLPAPER_HEIGHT_KEY, height);
        } else {
            editor.remove(WALLPAPER_WIDTH_KEY);
            editor.remove(WALLPAPER_HEIGHT_KEY);
        }
        editor.commit();

        // we read and notify the wallpaper change after commit();
        suggestWallpaperDimension(c.getResources(), sp, c.getWindowManager(), wallpaperManager);
    }

    public final static String WALLPAPER_WIDTH_KEY = "wallpaper.width";
    public final static String WALLPAPER_HEIGHT_KEY = "wallpaper.height";
    public static void suggestWallpaperDimension(Resources res,
                                                 SharedPreferences sharedPrefs, WindowManager windowManager,
                                                 WallpaperManager wallpaperManager) {
        // Used as the default whenever no width or height has been saved.
        final Point defaultWallpaperSize = WallpaperCropActivity.getDefaultWallpaperSize(res,
                windowManager);

        // If we have saved a wallpaper width/height, use that instead
        int savedWidth = sharedPrefs.getInt(WALLPAPER_WIDTH_KEY, defaultWallpaperSize.x);
        int savedHeight = sharedPrefs.getInt(WALLPAPER_HEIGHT_KEY, defaultWallpaperSize.y);
        // Suggests new dimensions only when either saved value differs from the current desired
        // minimum, which avoids a redundant call to WallpaperManager.
        if (savedWidth != wallpaperManager.getDesiredMinimumWidth()
                || savedHeight != wallpaperManager.getDesiredMinimumHeight()) {
            wallpaperManager.suggestDesiredDimensions(savedWidth, savedHeight);
        }
    }
}
