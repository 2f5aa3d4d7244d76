package com.welrovan.smart.android;

import android.content.Context;

import java.io.File;

/**
 * The home screen's shared state: icon cache, app model, grid and widget preview database. It is
 * built on first use after setApplicationContext; before that getContext() is null and callers
 * leave the caches alone.
 */
public class LauncherAppState {

    private static final String SHARED_PREFERENCES_KEY = "com.welrovan.smart.android.prefs";

    private static Context sContext;
    private static LauncherAppState sInstance;

    private IconCache mIconCache;
    private LauncherModel mModel;
    private DynamicGrid mDynamicGrid;
    private WidgetPreviewDb mWidgetPreviewDb;

    private LauncherAppState() {
    }

    /** A new application context (a new process, or a new test) starts from fresh state. */
    public static synchronized void setApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        if (sContext != app) {
            sContext = app;
            sInstance = null;
        }
    }

    public static synchronized LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
        }
        return sInstance;
    }

    public Context getContext() {
        return sContext;
    }

    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    public synchronized IconCache getIconCache() {
        if (mIconCache == null) {
            mIconCache = new IconCache(sContext);
        }
        return mIconCache;
    }

    public synchronized LauncherModel getModel() {
        if (mModel == null) {
            mModel = new LauncherModel(sContext, getIconCache());
        }
        return mModel;
    }

    public synchronized DynamicGrid getDynamicGrid() {
        if (mDynamicGrid == null) {
            mDynamicGrid = new DynamicGrid(sContext);
        }
        return mDynamicGrid;
    }

    /** Closes and deletes the preview database, then creates it again, empty. */
    public synchronized void recreateWidgetPreviewDb() {
        if (mWidgetPreviewDb != null) {
            mWidgetPreviewDb.close();
        }
        sContext.deleteDatabase(new File(sContext.getCacheDir(), WidgetPreviewDb.DB_NAME).getPath());
        mWidgetPreviewDb = new WidgetPreviewDb(sContext);
        mWidgetPreviewDb.getWritableDatabase();
    }
}
