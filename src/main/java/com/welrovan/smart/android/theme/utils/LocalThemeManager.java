package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The theme packages installed on the device (those ThemeUtils.update finds, this app among
 * them). A package's name is its label, its screenshots are the files of its assets folder
 * "screenshots", given as asset paths.
 */
public class LocalThemeManager {

    public static final String SCREENSHOTS = "screenshots";

    /**
     * The installed themes as theme JSON, the most recently installed or updated first.
     */
    public static ArrayList<String> getInstalled(Context context) {
        ThemeUtils.get().update(context);
        List<ThemePojo> themes = new ArrayList<>();
        for (String pkg : ThemeUtils.get().getAllPackages()) {
            ThemePojo theme = getInstalledThemesByPackage(context, pkg);
            if (theme != null)
                themes.add(theme);
        }
        Collections.sort(themes, RequestServiceImpl.getNewComparator());
        ArrayList<String> result = new ArrayList<>();
        for (ThemePojo theme : themes)
            result.add(theme.toJSonString());
        return result;
    }

    /**
     * This app's own theme.
     */
    public static ThemePojo getMyTheme(Context context) {
        return getInstalledThemesByPackage(context, context.getPackageName());
    }

    /**
     * The theme of an installed package, or null when the package is not installed.
     */
    public static ThemePojo getInstalledThemesByPackage(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            String[] files = new String[0];
            try {
                String[] listed = context.createPackageContext(pkg, 0).getAssets().list(SCREENSHOTS);
                if (listed != null)
                    files = listed;
            } catch (Exception ignored) {
                // a package whose assets cannot be read has no screenshots
            }
            Arrays.sort(files);
            JSONArray shots = new JSONArray();
            for (String file : files)
                shots.put(SCREENSHOTS + "/" + file);
            JSONObject json = new JSONObject();
            json.put("package", pkg);
            json.put("name", String.valueOf(pm.getApplicationLabel(info)));
            json.put("time", pm.getPackageInfo(pkg, 0).lastUpdateTime);
            json.put("thumbnail", shots.length() > 0 ? shots.getString(0) : "");
            json.put("screenshots", shots);
            return new ThemePojo(json);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return null;
        }
    }
}
