package com.welrovan.smart.android.search.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welrovan.smart.android.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The search bar's data: an index of the launchable apps by label, read from the package manager
 * on first use. disconnectAll() drops it, so the next search reads the apps again (after a theme
 * change, a restart or an install).
 */
public class DataHandler {

    public static class AppResult {
        public final String label;
        public final ComponentName component;

        AppResult(String label, ComponentName component) {
            this.label = label;
            this.component = component;
        }
    }

    private static DataHandler sInstance;

    private final Context mContext;
    private List<AppResult> mApps;

    private DataHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DataHandler get(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DataHandler(context);
        }
        return sInstance;
    }

    public synchronized void disconnectAll() {
        mApps = null;
    }

    /**
     * Apps whose label contains the query, ignoring case; labels that start with it come first.
     * Hidden apps are not found. An empty query finds nothing.
     */
    public synchronized List<AppResult> searchApps(String query) {
        List<AppResult> found = new ArrayList<AppResult>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        if (q.isEmpty()) {
            return found;
        }
        if (mApps == null) {
            mApps = loadApps();
        }
        Set<String> hidden = AppSettings.get().getHiddenApps();
        List<AppResult> inside = new ArrayList<AppResult>();
        for (AppResult app : mApps) {
            if (hidden.contains(app.component.getPackageName())) {
                continue;
            }
            String label = app.label.toLowerCase(Locale.getDefault());
            if (label.startsWith(q)) {
                found.add(app);
            } else if (label.contains(q)) {
                inside.add(app);
            }
        }
        found.addAll(inside);
        return found;
    }

    private List<AppResult> loadApps() {
        PackageManager pm = mContext.getPackageManager();
        List<AppResult> apps = new ArrayList<AppResult>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            CharSequence label = ri.loadLabel(pm);
            apps.add(new AppResult(label != null ? label.toString() : ri.activityInfo.name,
                    new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)));
        }
        return apps;
    }
}
