/*
 * Robolectric tests of the Launcher home screen: its pages, app drawer, badges, menu panel,
 * search, booster, gestures and calendar icon. Each test starts from Phone and Notes installed
 * through the shadow package manager and with AppSettings at its defaults. It then starts a
 * Launcher through setup() and advances the main looper a fixed time. Assertions read real views;
 * drawer cells come from the grid adapter itself, and icon art is compared by centre pixel. Swipes
 * are built from raw MotionEvents, so gesture detection runs as on a device.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemePackageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The Robolectric application, used as the context when a receiver is called outside the
     * activity.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Settings go back to their defaults before the two apps are installed, so every test
        // begins with exactly Phone and Notes and the default gestures.
        defaults();
        install("com.android.dialer", "Phone");
        install("com.example.notes", "Notes");
    }

    /** AppSettings outlives a test in this JVM, so the settings go back to their defaults. */
    @After
    public void defaults() {
        AppSettings s = AppSettings.get();
        s.setHiddenApps(new HashSet<String>());
        s.setSearchBarEnable(true);
        s.setIconSizePercent(100);
        s.setSwipeUpAction(AppSettings.GESTURE_APP_DRAWER);
        s.setSwipeDownAction(AppSettings.GESTURE_SEARCH);
        // mShouldRestart is static on Launcher, so it is reset here along with the settings rather
        // than carried between tests.
        Launcher.mShouldRestart = false;
    }

    /**
     * Registers pkg both as an installed package and as a MAIN/LAUNCHER resolve result, which is
     * what a drawer query finds. The activity is named pkg + ".Main", the name the badge test
     * sends as CNAME.
     */
    static void install(String pkg, String label) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai.applicationInfo;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    private Launcher start() {
        // setup() drives create, start, resume and the first layout; the 100 ms idle lets work
        // posted during startup run before the launcher is returned.
        ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
        idle(100);
        return c.get();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The drawer cell of that label, made by the drawer's own adapter; null when it is not listed. */
    private static View cell(Launcher l, String label) {
        GridView grid = (GridView) l.findViewById(R.id.app_drawer_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh cell on each call, so the
            // result reflects the adapter's current data, not a view that is on screen.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.label)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    private static int centerPixel(Bitmap b) {
        // The middle pixel serves as a cheap fingerprint: equal centre pixels between a drawn icon
        // and a decoded resource show which art a cell holds.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int cellIconCenter(View cell) {
        ImageView image = (ImageView) cell.findViewById(R.id.image);
        // Only a BitmapDrawable is accepted here; any other drawable in the cell makes the cast
        // throw.
        return centerPixel(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static void swipe(Launcher l, float fromY, float toY) {
        // x stays at 150. Down, move to the midpoint, and up come 10 ms apart, so fromY 400 to toY
        // 100 is an upward swipe. The 50 ms idle lets the resulting action run.
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, (fromY + toY) / 2, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, toY, 0));
        idle(50);
    }

    @Test
    public void homeShowsClockPageSearchBarHotseatAndDotsAndTheGamePageTakesTheScreen() {
        Launcher l = start();
        Workspace ws = l.getWorkspace();
        // Two workspace pages; the dot check below shows the game page is the second of them.
        assertEquals(2, ws.getAdapter().getCount());
        // The widget host is its own id namespace, so the clock is looked up inside it.
        View host = ((ViewGroup) ws.getContent()).getChildAt(0);
        assertNotNull(host.findViewById(R.id.digitalClockView));
        assertTrue(l.getQsbBar().isShown());
        assertTrue(l.getHotseat().isShown());
        assertNotNull(((ImageView) l.findViewById(R.id.all_apps_button)).getDrawable());
        assertTrue(ws.getPageIndicator().isShown());

        ws.setCurrentItem(Launcher.PAGE_GAME);
        // 500 ms lets the page change, and the hiding of the hotseat and search bar, finish before
        // anything is drawn.
        idle(500);
        View dots = ws.getPageIndicator();
        Bitmap drawn = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(drawn));
        // Dots are taken as 16 dp apart and centred, so with two dots each centre lies half a
        // spacing from the middle. At density 2 the spacing is 32 px, and the dots sit 16 px left
        // and right of centre.
        float spacing = 16 * dots.getResources().getDisplayMetrics().density;
        // the second dot is the opaque one
        assertEquals(Color.WHITE, drawn.getPixel((int) (dots.getWidth() / 2 + spacing / 2), dots.getHeight() / 2));
        assertNotEquals(Color.WHITE, drawn.getPixel((int) (dots.getWidth() / 2 - spacing / 2), dots.getHeight() / 2));
        assertTrue(l.findViewById(R.id.layout_themes).isShown());
        assertFalse(l.getHotseat().isShown());
        assertFalse(l.getQsbBar().isShown());
    }

    @Test
    public void drawerListsAppsWithThemedIconsAndLeavesHiddenAppsOut() {
        // Secret is installed in the package manager but listed as hidden before start, so its
        // absence below comes from the setting and not from the query.
        install("com.example.secret", "Secret");
        AppSettings.get().setHiddenApps(Collections.singleton("com.example.secret"));
        Launcher l = start();
        l.findViewById(R.id.all_apps_button).performClick();
        assertTrue(l.findViewById(R.id.app_drawer).isShown());

        Bitmap phoneArt = BitmapFactory.decodeResource(l.getResources(), R.drawable.app_phone);
        // The dialer's cell must show the bundled app_phone art, not the package's own icon.
        assertEquals(centerPixel(phoneArt), cellIconCenter(cell(l, "Phone")));
        assertNotNull(cell(l, "Notes"));
        assertEquals(null, cell(l, "Secret"));

        GridView grid = (GridView) l.findViewById(R.id.app_drawer_grid);
        // Unlike cell(), the grid's laid-out children are searched here, with AppInfo in their
        // tags, so the tap lands on a view really placed on screen.
        idle(500);
        View notes = null;
        for (int i = 0; i < grid.getChildCount(); i++)
            if ("Notes".equals(((LauncherModel.AppInfo) grid.getChildAt(i).getTag()).title)) notes = grid.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the cell's top-left corner, make a tap through
        // the grid's own touch handling instead of performClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, notes.getLeft() + 5, notes.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, notes.getLeft() + 5, notes.getTop() + 5, 0));
        idle(100);
        assertEquals(1f, notes.getAlpha(), 0f); // the tapped cell is not left dimmed
        assertEquals("com.example.notes", shadowOf(l).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void badgeBroadcastPutsTheCountOnThatAppsCellAndZeroHidesIt() {
        Launcher l = start();
        // The counter broadcast names a cell by package and by the activity name that install()
        // gave it.
        l.sendBroadcast(new Intent("org.adw.launcher.counter.SEND")
                .putExtra("PNAME", "com.example.notes").putExtra("CNAME", "com.example.notes.Main")
                .putExtra("COUNT", 3));
        idle(100);
        TextView badge = (TextView) cell(l, "Notes").findViewById(R.id.unread_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals(View.GONE, cell(l, "Phone").findViewById(R.id.unread_badge).getVisibility());

        // A count of 0 is the way a sender clears the badge.
        l.sendBroadcast(new Intent("org.adw.launcher.counter.SEND")
                .putExtra("PNAME", "com.example.notes").putExtra("CNAME", "com.example.notes.Main")
                .putExtra("COUNT", 0));
        idle(100);
        assertEquals(View.GONE, cell(l, "Notes").findViewById(R.id.unread_badge).getVisibility());
    }

    @Test
    public void themeChangedReloadsAppsAndRebuildsOnResume() {
        // Built here without start()'s idle, so before is the workspace that setup() made.
        ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
        Launcher l = c.get();
        Workspace before = l.getWorkspace();
        // Maps is installed only after startup, so finding it in the drawer shows that the
        // receiver reloaded the app list. The receiver gets the application, not the activity.
        install("com.example.maps", "Maps");
        new ThemeChangedReceiver().onReceive(app, new Intent(ThemeChangedReceiver.THEME_CHANGED));
        assertTrue(Launcher.mShouldRestart);
        assertNotNull(cell(l, "Maps"));

        // The pause and resume are what consume the restart flag and replace the workspace with a
        // new instance.
        c.pause().resume();
        assertFalse(Launcher.mShouldRestart);
        assertNotSame(before, l.getWorkspace());
    }

    @Test
    public void iconSizeSettingScalesDrawerIconsAndLabels() {
        View normal = cell(start(), "Phone");
        AppSettings.get().setIconSizePercent(150);
        // Each launcher reads the icon size while building its cells, so a second launcher started
        // after the change shows the 150% size.
        View big = cell(start(), "Phone");
        // Image width and text size both scale by 1.5 within 1 px for rounding; a 48 px image, for
        // example, becomes 72 px.
        assertEquals(1.5f * normal.findViewById(R.id.image).getLayoutParams().width,
                big.findViewById(R.id.image).getLayoutParams().width, 1f);
        assertEquals(1.5f * ((TextView) normal.findViewById(R.id.label)).getTextSize(),
                ((TextView) big.findViewById(R.id.label)).getTextSize(), 1f);
    }

    @Test
    public void anInstalledAppReachesTheDrawerAndTheSearch() {
        Launcher l = start();
        // Nothing matches Maps before the install, so the later hit can only come from the
        // package-added path.
        assertTrue(DataHandler.get(l).searchApps("Maps").isEmpty());
        install("com.example.maps", "Maps");
        // The package-added intent carries no package data and is handed straight to the receiver.
        new ThemePackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        idle(100);
        assertNotNull(cell(l, "Maps"));
        assertEquals("Maps", DataHandler.get(l).searchApps("Maps").get(0).label);
    }

    @Test
    public void menuKeyOpensThePanelOverTheBlurAndBackClosesIt() {
        Launcher l = start();
        View menu = l.findViewById(R.id.menu_layout);
        // a back while the panel is still opening puts it away at once; later backs still close it
        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        l.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, menu.getVisibility());

        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // 1000 ms lets the opening animation finish before the panel's visibility is read.
        idle(1000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, l.mBlurLayout.getVisibility());
        assertFalse(l.getHotseat().isShown());
        // The panel opens with no view added to its ad container.
        assertEquals(0, ((ViewGroup) l.findViewById(R.id.ad_parent_menu)).getChildCount());

        l.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, l.mBlurLayout.getVisibility());
        assertTrue(l.getHotseat().isShown());
    }

    @Test
    public void searchBarFindsAnAppByLabelAndLaunchesIt() {
        Launcher l = start();
        ((TextView) l.findViewById(R.id.search_text)).setText("pho");
        ViewGroup results = (ViewGroup) l.findViewById(R.id.search_results);
        assertTrue(results.isShown());
        assertEquals(1, results.getChildCount());
        TextView row = (TextView) results.getChildAt(0);
        assertEquals("Phone", row.getText().toString());
        row.performClick();
        assertEquals("com.android.dialer", shadowOf(l).getNextStartedActivity().getComponent().getPackageName());
        // Launching from a result also hides the results list.
        assertFalse(results.isShown());
    }

    @Test
    public void boosterShowsTheShareOfMemoryInUse() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4000 total and 1000 available give (4000 - 1000) / 4000 = 75% in use. The image level is
        // that share of the drawable level range 0 to 10000, hence 7500.
        info.totalMem = 4000;
        info.availMem = 1000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Launcher l = start();
        l.updateBooster();
        assertEquals("75%", ((TextView) l.findViewById(R.id.booster_text)).getText().toString());
        assertEquals(7500, ((ImageView) l.findViewById(R.id.booster_image)).getDrawable().getLevel());

        // A zero total yields 0% in use instead of a division by zero.
        info.totalMem = 0;
        assertEquals(0, Launcher.memoryUsedPercent(info));
    }

    @Test
    public void swipesDoWhatTheGestureSettingsSay() {
        Launcher l = start();
        // Upward is mapped to GESTURE_APP_DRAWER by defaults().
        swipe(l, 400, 100);
        assertTrue(l.isDrawerOpen());
        l.onBackPressed();
        assertFalse(l.isDrawerOpen());

        // Downward is GESTURE_SEARCH by default, which focuses the search field.
        swipe(l, 100, 400);
        assertTrue(l.findViewById(R.id.search_text).isFocused());

        AppSettings.get().setSwipeDownAction(AppSettings.GESTURE_MENU);
        swipe(l, 100, 400);
        assertEquals(View.VISIBLE, l.findViewById(R.id.menu_layout).getVisibility());
        l.onBackPressed();
        // The panel is closed and given time to finish, so the last check starts with it closed.
        idle(1000);

        AppSettings.get().setSwipeUpAction(AppSettings.GESTURE_NONE);
        // With GESTURE_NONE an upward swipe opens neither the drawer nor the menu panel.
        swipe(l, 400, 100);
        assertFalse(l.isDrawerOpen());
        assertEquals(View.GONE, l.findViewById(R.id.menu_layout).getVisibility());
    }

    @Test
    public void dateChangedGivesTheCalendarTodaysPage() {
        install("com.android.calendar", "Calendar");
        Launcher l = start();
        // The broadcast is limited to this package; afterwards the calendar cell is compared with
        // system_calendar_<day>, for example system_calendar_7 on the 7th.
        l.sendBroadcast(new Intent(Launcher.ACTION_DATE_CHANGED).setPackage(l.getPackageName()));
        idle(100);
        int day = Calendar.getInstance().get(Calendar.DATE);
        int id = l.getResources().getIdentifier("system_calendar_" + day, "drawable", l.getPackageName());
        Bitmap today = BitmapFactory.decodeResource(l.getResources(), id);
        assertEquals(centerPixel(today), cellIconCenter(cell(l, "Calendar")));
    }
}
