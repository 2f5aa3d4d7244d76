package com.welrovan.smart.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.ThemePack;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps with their themed icons, sorted by label. The list is loaded on first use;
 * forceReload() drops it and hands a fresh one to the bound callbacks (the Launcher's drawer).
 * A calendar app shows the theme's page for today (system_calendar_1..31) instead of its icon.
 */
public class LauncherModel {

    public interface Callbacks {
        void bindAllApps(List<AppInfo> apps);
    }

    public static class AppInfo {
        public final ComponentName componentName;
        public final String title;
        public final Bitmap icon;

        AppInfo(ComponentName componentName, String title, Bitmap icon) {
            this.componentName = componentName;
            this.title = title;
            this.icon = icon;
        }

        public Intent getIntent() {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(componentName)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
    }

    /** Calendar packages that do not declare the APP_CALENDAR category. */
    private static final String[] KNOWN_CALENDARS = {"com.google.android.calendar", "com.android.calendar"};

    private final Context mContext;
    private final IconCache mIconCache;
    private List<AppInfo> mApps;
    private WeakReference<Callbacks> mCallbacks;

    LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks == null ? null : new WeakReference<Callbacks>(callbacks);
    }

    public synchronized List<AppInfo> getAllApps() {
        if (mApps == null) {
            mApps = loadAllApps();
        }
        return mApps;
    }

    public void forceReload() {
        synchronized (this) {
            mApps = null;
        }
        Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
        if (callbacks != null) {
            callbacks.bindAllApps(getAllApps());
        }
    }

    private List<AppInfo> loadAllApps() {
        PackageManager pm = mContext.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        Set<String> calendars = getCalendarPackages(pm);
        Bitmap today = calendars.isEmpty() ? null : loadCalendarDay(Calendar.getInstance().get(Calendar.DATE));
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo ri : infos) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            CharSequence label = ri.loadLabel(pm);
            Bitmap icon = today != null && calendars.contains(cn.getPackageName())
                    ? today : mIconCache.getIcon(cn, ri, pm);
            apps.add(new AppInfo(cn, label != null ? label.toString() : cn.getClassName(), icon));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return collator.compare(a.title, b.title);
            }
        });
        return apps;
    }

    private Set<String> getCalendarPackages(PackageManager pm) {
        Set<String> pkgs = new HashSet<String>();
        Intent calendar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
        for (ResolveInfo ri : pm.queryIntentActivities(calendar, 0)) {
            pkgs.add(ri.activityInfo.packageName);
        }
        for (String pkg : KNOWN_CALENDARS) {
            if (Utilities.isPackageInstalled(mContext, pkg)) {
                pkgs.add(pkg);
            }
        }
        return pkgs;
    }

    /**
     * The current theme's page for that day of the month, else the default theme's; null when
     * neither has one.
     */
    Bitmap loadCalendarDay(int day) {
        String name = "system_calendar_" + day;
        ThemePack theme = ThemeHelper.get().getTheme();
        Bitmap b = theme != null ? theme.loadBitmap(name) : null;
        if (b == null) {
            int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
            if (id != 0) {
                b = BitmapFactory.decodeResource(mContext.getResources(), id);
            }
        }
        return b;
    }
}
