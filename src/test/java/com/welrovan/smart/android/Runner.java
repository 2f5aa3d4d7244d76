package com.welrovan.smart.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovan.smart.android.weather.WeatherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the host's part of a run under Robolectric, kept out of the normal
 * test run. It plays what the system and the user do:
 * -Drun.activity=CLASS (default: the manifest's MAIN/LAUNCHER activity), -Drun.action=ACTION,
 * -Drun.extras=key=value,key=value, -Drun.clicks=step,step where a step is a view id name to
 * click, LONG:id (long press), TAP:id (a touch), TYPE:id=text, PAGE:n (the first pager's page),
 * MENU or BACK (keys), WAIT:ms (let the clock run). Started
 * activities of this app are followed. It grants what a user would grant (storage and location
 * permissions, a last known location at -Drun.lat/-Drun.lon), has memory and installs a few apps, then prints
 * the visible texts of the top window and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Runner {

    private static final String[][] APPS = {
            {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
            {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera"},
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome"},
            {"com.example.notes", "com.example.notes.MainActivity", "Notes"},
    };

    private Activity top;

    @Test
    public void run() throws Exception {
        WeatherTestSupport.retrofitOnMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        installApps(app);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("run.lat", "51.5")));
        location.setLongitude(Double.parseDouble(System.getProperty("run.lon", "-0.12")));
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, location);
        }

        // a device with 4 GB of memory, 1 GB of it free
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        Intent intent = new Intent(System.getProperty("run.action", Intent.ACTION_MAIN));
        String cls = System.getProperty("run.activity", "");
        if (cls.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            cls = ri.activityInfo.name;
        } else if (cls.startsWith(".")) {
            cls = app.getPackageName() + cls;
        }
        intent.setComponent(new ComponentName(app, cls));
        for (String kv : System.getProperty("run.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        start(intent);
        for (String step : System.getProperty("run.clicks", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            if (step.equals("MENU")) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            } else if (step.equals("BACK")) {
                top.onBackPressed();
            } else if (step.startsWith("WAIT:")) {
                ShadowLooper.idleMainLooper(Long.parseLong(step.substring(5)), TimeUnit.MILLISECONDS);
            } else if (step.startsWith("PAGE:")) {
                ViewPager pager = findPager(topWindow());
                if (pager != null) pager.setCurrentItem(Integer.parseInt(step.substring(5)), false);
            } else if (step.startsWith("TYPE:")) {
                String[] kv = step.substring(5).split("=", 2);
                View v = find(topWindow(), kv[0]);
                if (v instanceof TextView) ((TextView) v).setText(kv[1]);
            } else if (step.startsWith("TAP:")) {
                View v = find(topWindow(), step.substring(4));
                if (v != null) {
                    long t = SystemClock.uptimeMillis();
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                }
            } else {
                boolean longPress = step.startsWith("LONG:");
                String name = longPress ? step.substring(5) : step;
                View v = find(topWindow(), name);
                if (v == null) {
                    System.out.println("  no visible view with id " + name);
                } else if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
            }
            settle();
        }
        View root = topWindow();
        System.out.println("== " + top.getClass().getName());
        printTexts(root);
        write(root, new File("target/screen.png"));
    }

    private void installApps(Application app) {
        for (String[] a : APPS) {
            ActivityInfo ai = new ActivityInfo();
            ai.packageName = a[0];
            ai.name = a[1];
            ai.nonLocalizedLabel = a[2];
            ai.exported = true;
            ApplicationInfo appInfo = new ApplicationInfo();
            appInfo.packageName = a[0];
            appInfo.nonLocalizedLabel = a[2];
            appInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            ai.applicationInfo = appInfo;
            PackageInfo pi = new PackageInfo();
            pi.packageName = a[0];
            pi.applicationInfo = appInfo;
            pi.activities = new ActivityInfo[]{ai};
            shadowOf(app.getPackageManager()).installPackage(pi);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(a[0], a[1]);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = ai;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    /** Starts an activity of this app as the system would, and makes it the top one. */
    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        top = controller.get();
        settle();
    }

    /** Lets the main looper run, then follows the activity that the top one started, if it is ours. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                Thread.sleep(300); // lets network answers and background work arrive
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                endRenderAnimators(top.getWindow().getDecorView());
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) return;
            if (next.getComponent() == null) {
                ResolveInfo ri = top.getPackageManager().resolveActivity(next, 0);
                if (ri == null || !ri.activityInfo.packageName.equals(top.getPackageName())) {
                    System.out.println("started outside the app: " + next);
                    continue;
                }
                next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (!next.getComponent().getPackageName().equals(top.getPackageName())) {
                System.out.println("started outside the app: " + next);
                continue;
            }
            start(next);
        }
    }

    /** The last visible window added through the window manager (dialogs, lock screen), else the activity's. */
    private View topWindow() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> views = new ArrayList<View>((List<View>) f.get(global));
            for (int i = views.size() - 1; i >= 0; i--) {
                View v = views.get(i);
                if (v.isShown() && v.getWidth() > 0) return v;
            }
        } catch (Exception e) {
            System.out.println("window list not readable: " + e);
        }
        return top.getWindow().getDecorView();
    }

    /** Ends the render-thread animations (circular reveals), which the host never draws to their end. */
    private void endRenderAnimators(View v) throws Exception {
        Field f = View.class.getDeclaredField("mRenderNode");
        f.setAccessible(true);
        Object node = f.get(v);
        node.getClass().getMethod("endAllAnimators").invoke(node);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) endRenderAnimators(g.getChildAt(i));
        }
    }

    /** The first view with that id name that is on screen (not on a pager's other pages). */
    private View find(View v, String idName) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v.getId() != View.NO_ID) {
            try {
                if (idName.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (Exception ignored) {
                // a generated id has no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), idName);
                if (found != null) return found;
            }
        }
        return null;
    }

    private ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager found = findPager(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void printTexts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    private void write(View root, File file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Bitmap wallpaper = WallpaperShadow.wallpaper();
        if (wallpaper != null && (top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
            // the system draws the wallpaper behind a window that shows it
            canvas.drawBitmap(wallpaper, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
        }
        root.draw(canvas);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("wrote " + file.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }
}
