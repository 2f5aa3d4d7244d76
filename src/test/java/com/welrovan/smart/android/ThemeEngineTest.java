/*
 * Drives the theme flow end to end under Robolectric: the splash's launch button,
 * ApplyThemeActivity, and the theme-changed and wallpaper-changed receivers. Each test checks the
 * icon pack setting, the wallpaper bitmap captured by WallpaperShadow, the broadcasts sent and the
 * next activity started. setUp clears the static settings, theme and wallpaper flags that would
 * otherwise carry over between tests. It also makes AsyncTask work run inline, so a test only
 * needs to idle the main looper to see progress and results.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executor;

/** The theme engine: start from the splash, apply a theme, and whose wallpaper is up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class ThemeEngineTest {

    /**
     * Expected colour of the wallpaper's centre pixel, compared through wallpaperCenter after a
     * theme is applied.
     */
    private static final int WALLPAPER_COLOR = 0xFF1E3A6E; // single_wallpaper.png

    private Application app;
    private String pkg;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Settings, the loaded theme and the wallpaper flags are statics that outlive a test.
        AppSettings.get().setAppFirstLaunch(true);
        AppSettings.get().setIconPack("");
        ThemeHelper.get().reset();
        WallpaperChangedReceiver.mIsMyWallaper = false;
        WallpaperChangedReceiver.mWallpaperPackage = null;
        // The apply task runs where it is executed; its progress and result still go through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * setup() creates, starts and resumes the splash. The first idle runs work posted right after
     * the click. idleFor then advances the clock 2.6 s, so anything the splash posts with a delay
     * up to that runs before the test reads the started activity.
     */
    private SplashActivity launchFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_launch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        return splash;
    }

    /**
     * Throws NullPointerException if no wallpaper was set, because WallpaperShadow.wallpaper()
     * returns null until setBitmap runs.
     */
    private int wallpaperCenter() {
        Bitmap wp = WallpaperShadow.wallpaper();
        return wp.getPixel(wp.getWidth() / 2, wp.getHeight() / 2);
    }

    /**
     * Scans every broadcast the shadow application recorded during this test and returns true on
     * the first matching action; intents with no action never match.
     */
    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                return true;
        return false;
    }

    @Test
    public void splashLaunchSetsDefaultThemeAndOpensHome() {
        SplashActivity splash = launchFromSplash();

        ImageView logo = (ImageView) splash.findViewById(R.id.splash_image);
        // The splash logo is an AnimationDrawable with 67 frames.
        assertEquals(67, ((AnimationDrawable) logo.getDrawable()).getNumberOfFrames());
        TextView agreement = (TextView) splash.findViewById(R.id.textview_agreement);
        // The agreement text carries exactly one link span.
        assertEquals(1, ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class).length);

        // The first launch installs this app's own package as the icon pack, replacing the empty
        // value set in setUp.
        assertEquals(pkg, AppSettings.get().getIconPack());
        assertEquals(WALLPAPER_COLOR, wallpaperCenter());
        // The receiver records this package as the wallpaper's owner, and the flag is false again
        // once the change has been handled.
        assertEquals(pkg, WallpaperChangedReceiver.mWallpaperPackage);
        assertFalse(WallpaperChangedReceiver.mIsMyWallaper);
        assertFalse(AppSettings.get().isAppFirstLaunch());
        // Home is opened in this package, and the splash finishes itself.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(pkg, home.getPackage());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithQueuedThemeOpensApplyTheme() {
        // With storage write permission granted and a package queued, the splash passes that
        // package to ApplyThemeActivity instead of going home.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeUtils.get().addToQueueData(app, "com.example.theme");

        SplashActivity splash = launchFromSplash();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ApplyThemeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.theme", next.getStringExtra("package"));
    }

    @Test
    public void applyThemeSetsWallpaperAndAnnouncesChange() {
        // Not a first launch, and an old icon pack is set, so both the switch to this package and
        // the THEME_CHANGED announcement can be observed.
        AppSettings.get().setAppFirstLaunch(false);
        AppSettings.get().setIconPack("com.example.old");
        ApplyThemeActivity apply = Robolectric.buildActivity(ApplyThemeActivity.class,
                new Intent(ThemeUtils.THEME_ACTION_APPLY).putExtra("package", pkg)).setup().get();
        // Delivers the task's progress updates and result, which go through the main looper even
        // though the work itself ran inline.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, ((ProgressBar) apply.findViewById(R.id.progress_applying)).getProgress());
        assertEquals(pkg, AppSettings.get().getIconPack());
        assertEquals(WALLPAPER_COLOR, wallpaperCenter());
        // Sent because this is not a first launch; compare the next test, where it must not be.
        assertTrue(broadcastSent(ThemeChangedReceiver.THEME_CHANGED));
        assertTrue(shadowOf(apply).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(apply.isFinishing());
        // The theme provider answers the package just applied.
        assertEquals(pkg, ThemeUtils.get().getThemePackage(app));
    }

    @Test
    public void themeChangeBroadcastAppliesWithoutAnnouncingOnFirstLaunch() {
        new ThemeChangedReceiver().onReceive(app,
                new Intent(ThemeChangedReceiver.THEME_CHANGE).putExtra("package", pkg));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplyThemeActivity.class.getName(), started.getComponent().getClassName());

        ApplyThemeActivity apply = Robolectric.buildActivity(ApplyThemeActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppSettings.get().isAppFirstLaunch());
        assertFalse(broadcastSent(ThemeChangedReceiver.THEME_CHANGED));
        assertTrue(shadowOf(apply).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void wallpaperChangeByOthersDropsTheThemesClaim() {
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        WallpaperChangedReceiver.mWallpaperPackage = pkg;
        WallpaperChangedReceiver.mIsMyWallaper = true;
        new WallpaperChangedReceiver().onReceive(app, changed);
        assertEquals(pkg, WallpaperChangedReceiver.mWallpaperPackage);
        assertFalse(WallpaperChangedReceiver.mIsMyWallaper);

        new WallpaperChangedReceiver().onReceive(app, changed);
        assertNull(WallpaperChangedReceiver.mWallpaperPackage);
    }
}
