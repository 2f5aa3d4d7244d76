/*
 * Applies a chosen theme package as the icon pack, wallpaper and theme while a wave animation and
 * a progress bar run, then relaunches the home screen. onCreate resolves the package and raises
 * launcher flags. The Applying task then flushes caches on the main thread, resets the theme and
 * wallpaper in the background while filling the bar, and in onPostExecute notifies the app and
 * calls goHome. The static Launcher flags mShouldChangeWallpaper and mShouldRestart are shared
 * state: this class raises them and lowers each one once its step is done.
 */
package com.welrovan.smart.android;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrovan.smart.android.booster.WaveDrawable;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.Log;
import com.welrovan.smart.android.wizard.DialogUtils;

public class ApplyThemeActivity extends Activity {

    private ProgressBar mProgress;
    private String packageName;
    private ImageView imgIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState.setApplicationContext(this);
        setContentView(R.layout.activity_applytheme);
        mProgress = (ProgressBar) findViewById(R.id.progress_applying);
        imgIcon = (ImageView) findViewById(R.id.im_theme_icon);
        // The package is picked in this order: the "package" extra, then the package queued in
        // ThemeUtils, then this app's own package. Each later source is tried only when the
        // previous result is null or empty.
        if (getIntent().hasExtra("package")) {
            packageName = getIntent().getStringExtra("package");
        }
        if (packageName == null || packageName.length() == 0) {
            packageName = ThemeUtils.get().getQueuePackage(this);
        }
        if (packageName == null || packageName.length() == 0) {
            packageName = getPackageName();
        }


        // This flag stays true until the background task has set the wallpaper.
        Launcher.mShouldChangeWallpaper = true;

        WaveDrawable waveDrawable = new WaveDrawable(ContextCompat.getDrawable(this, R.drawable.animation_logo_67));
        imgIcon.setImageDrawable(waveDrawable);
        // Drives the wave drawable's indeterminate animation as a 10 second decelerating pass from
        // 0 to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(10000L);
        waveDrawable.setIndeterminateAnimator(animator);
        waveDrawable.setIndeterminate(true);

        AppSettings.get().setIconPack(packageName);

        Launcher.mShouldRestart = true;
        DialogUtils.launchTheme(this, packageName);
        Log.v("ApplyThemeActivity", "onThemeApply", packageName + "");
        new Applying().execute(packageName);

    }

    private class Applying extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This runs on the main thread before doInBackground. The icon cache, widget previews
            // and model are reset only when the app state already has a context.
            LauncherAppState app = LauncherAppState.getInstance();
            if (app.getContext() != null) {
                app.getIconCache().flush();
                app.recreateWidgetPreviewDb();
                app.getModel().forceReload();
            }

        }


        @Override
        protected Void doInBackground(String... params) {
            try {
                ThemeUtils.get().addToQueueData(getApplicationContext(), "");
                ThemeHelper.resetNinit(getApplicationContext());
                ThemeHelper.setWallpaper(ApplyThemeActivity.this, packageName);
                Launcher.mShouldChangeWallpaper = false;
                // After the theme work, 100 steps of 20 ms fill the bar from 1 to 100, which takes
                // about two seconds. An interrupted sleep only skips that one wait. An exception
                // in the theme steps skips the rest and is swallowed, so onPostExecute still runs.
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i + 1);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // On the first launch the flag is cleared and no theme-changed broadcast is sent.
            // Otherwise the broadcast is limited to this app's package.
            if (AppSettings.get().isAppFirstLaunch()) {
                AppSettings.get().setAppFirstLaunch(false);
            } else {
                sendBroadcast(new Intent("com.welrovan.smart.android.intent.action.THEME_CHANGED").setPackage(getPackageName()));
            }

            DataHandler.get(getApplicationContext()).disconnectAll();
            goHome();


        }
    }

    /**
     * Starts the home activity in a fresh, cleared task limited to this app's package. If that
     * start throws, it retries with the Launcher component set directly. mShouldRestart is cleared
     * before the start, and finish runs either way.
     */
    private void goHome() {

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Launcher.mShouldRestart = false;
        try {
            i.setPackage("com.welrovan.smart.android");
            startActivity(i);
        } catch (Exception e) {
            i.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(i);
        } finally {
            finish();
        }
    }

    /**
     * The override is empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by home or recents broadcasts a restart-needed notice to this app before the
        // normal handling runs.
        sendBroadcast(new Intent("com.welrovan.smart.android.action.THEME_LOADED_NEED_RESTART").setPackage(getPackageName()));
        super.onUserLeaveHint();
    }

}
