/*
 * Handles two theme broadcasts. THEME_CHANGED refreshes launcher caches and marks the Launcher for
 * restart; THEME_CHANGE opens ApplyThemeActivity for the named package.
 */
package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * A simple BroadcastReceiver that listens for theme changed notifications.
 */

public class ThemeChangedReceiver extends BroadcastReceiver {

    public static final String THEME_CHANGED = "com.welrovan.smart.android.intent.action.THEME_CHANGED";
    public static final String THEME_CHANGE = "com.welrovan.smart.android.intent.action.THEME_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherAppState app = LauncherAppState.getInstance();
        String action = intent.getAction();
        if (action != null && action.equals(THEME_CHANGED)) {
            // Caches are rebuilt only when the app state has a context; the restart flag is set in
            // either case.
            if (app.getContext() != null) {
                app.getIconCache().flush();
                clearWidgetPreviewCache(context);
                app.recreateWidgetPreviewDb();
                app.getModel().forceReload();
            }
            Launcher.mShouldRestart = true;
        } else if (action != null && action.equals(THEME_CHANGE)) {
            String pkg = intent.getStringExtra("package");
            if (pkg != null && pkg.length() != 0) {
                app.getContext();
                // NEW_TASK is needed because a receiver's context is not an Activity; all extras,
                // the package included, pass through.
                context.startActivity(new Intent(context, ApplyThemeActivity.class).
                        putExtras(intent.getExtras()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

    }

    /**
     * Deletes each plain file in the cache directory whose name starts with widgetpreviews.db,
     * which also matches files such as widgetpreviews.db-journal. A null listing deletes nothing.
     */
    private void clearWidgetPreviewCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory() && f.getName().startsWith("widgetpreviews.db")) {
                    f.delete();
                }
            }
        }

    }
}
