package com.welrovan.smart.android.diy;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * A theme: an installed package (this app is the default one) whose resources are read by name.
 * The theme describes itself in its xml resource "theme_config":
 * <pre>
 * &lt;wallpaper drawable="single_wallpaper"/&gt;            the wallpaper drawable
 * &lt;color key="clock_date" value="#FFFFFFFF"/&gt;         colours by key
 * &lt;drawable key="all_apps" name="app_allapps"/&gt;       a name the launcher asks for, and the drawable for it
 * &lt;typeface key="label" asset="fonts/label.ttf"/&gt;    typefaces from its assets
 * &lt;icon package="com.android.dialer" drawable="app_phone"/&gt;           an app's icon, by package
 * &lt;icon component="com.android.dialer/.Main" drawable="app_phone"/&gt;   or by component
 * </pre>
 * Whatever is absent gives null (or the caller's default), and the caller falls back.
 */
public class ThemePack {

    public static final String CONFIG = "theme_config";
    public static final String TYPEFACE_LABEL = "label";
    public static final String TYPEFACE_WIDGET_DATE = "widget_date";

    /** The name of the theme's wallpaper drawable. */
    public String wallpaper = "single_wallpaper";

    private final String mPackageName;
    private final Resources mResources;
    private final HashMap<String, Integer> mColors = new HashMap<String, Integer>();
    private final HashMap<String, String> mDrawables = new HashMap<String, String>();
    private final HashMap<String, String> mTypefaceAssets = new HashMap<String, String>();
    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();
    private final HashMap<String, String> mIcons = new HashMap<String, String>();

    public ThemePack(Context context, String packageName) {
        mPackageName = packageName;
        mResources = resourcesOf(context, packageName);
        readConfig();
    }

    /**
     * The resources of an installed package, this app's own for its own name; null when the
     * package is not installed.
     */
    private static Resources resourcesOf(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty())
            return null;
        if (packageName.equals(context.getPackageName()))
            return context.getResources();
        try {
            return context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void readConfig() {
        if (mResources == null)
            return;
        int id = mResources.getIdentifier(CONFIG, "xml", mPackageName);
        if (id == 0)
            return;
        XmlResourceParser parser = mResources.getXml(id);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG)
                    continue;
                String tag = parser.getName();
                if ("wallpaper".equals(tag)) {
                    String name = parser.getAttributeValue(null, "drawable");
                    if (name != null)
                        wallpaper = name;
                } else if ("color".equals(tag)) {
                    String key = parser.getAttributeValue(null, "key");
                    String value = parser.getAttributeValue(null, "value");
                    if (key != null && value != null) {
                        try {
                            mColors.put(key, Color.parseColor(value));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                } else if ("drawable".equals(tag)) {
                    putIfBoth(mDrawables, parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "name"));
                } else if ("typeface".equals(tag)) {
                    putIfBoth(mTypefaceAssets, parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "asset"));
                } else if ("icon".equals(tag)) {
                    String drawable = parser.getAttributeValue(null, "drawable");
                    putIfBoth(mIcons, parser.getAttributeValue(null, "component"), drawable);
                    putIfBoth(mIcons, parser.getAttributeValue(null, "package"), drawable);
                }
            }
        } catch (Exception e) {
            // A broken config keeps what was read before the fault.
        } finally {
            parser.close();
        }
    }

    private static void putIfBoth(HashMap<String, String> map, String key, String value) {
        if (key != null && value != null)
            map.put(key, value);
    }

    public Resources getResourcesOrNull() {
        return mResources;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /** The drawable id for a name: the theme's own drawable for that key, else the name itself. */
    private int drawableId(String name) {
        if (mResources == null || name == null)
            return 0;
        String resName = mDrawables.containsKey(name) ? mDrawables.get(name) : name;
        return mResources.getIdentifier(resName, "drawable", mPackageName);
    }

    public Bitmap loadBitmap(String name) {
        int id = drawableId(name);
        return id == 0 ? null : BitmapFactory.decodeResource(mResources, id);
    }

    public Drawable loadDrawable(String name) {
        int id = drawableId(name);
        if (id == 0)
            return null;
        try {
            return mResources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public Bitmap getWallpaperBitmap() {
        return loadBitmap(wallpaper);
    }

    /** A colour by key: the theme_config entry, else the theme's colour resource of that name. */
    public int getColor(String key, int def) {
        Integer color = mColors.get(key);
        if (color != null)
            return color;
        int id = mResources == null ? 0 : mResources.getIdentifier(key, "color", mPackageName);
        return id == 0 ? def : mResources.getColor(id);
    }

    public Typeface getLabelTypeface() {
        return getTypeface(TYPEFACE_LABEL);
    }

    public Typeface getWidgetDateTypeface() {
        return getTypeface(TYPEFACE_WIDGET_DATE);
    }

    private Typeface getTypeface(String key) {
        String asset = mTypefaceAssets.get(key);
        if (asset == null || mResources == null)
            return null;
        if (!mTypefaces.containsKey(key)) {
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(mResources.getAssets(), asset);
            } catch (RuntimeException e) {
                // The theme names a font it does not ship.
            }
            mTypefaces.put(key, tf);
        }
        return mTypefaces.get(key);
    }

    /**
     * The theme's icon for a component (its entry by component, else by package), scaled to the
     * size of the unthemed icon when there is one; null when the theme has none.
     */
    public Bitmap getIcon(Bitmap iconNoTheme, ComponentName cname) {
        if (cname == null)
            return null;
        String name = mIcons.get(cname.flattenToShortString());
        if (name == null)
            name = mIcons.get(cname.flattenToString());
        if (name == null)
            name = mIcons.get(cname.getPackageName());
        if (name == null || mResources == null)
            return null;
        int id = mResources.getIdentifier(name, "drawable", mPackageName);
        Bitmap icon = id == 0 ? null : BitmapFactory.decodeResource(mResources, id);
        if (icon != null && iconNoTheme != null
                && (icon.getWidth() != iconNoTheme.getWidth() || icon.getHeight() != iconNoTheme.getHeight())) {
            icon = Bitmap.createScaledBitmap(icon, iconNoTheme.getWidth(), iconNoTheme.getHeight(), true);
        }
        return icon;
    }
}
