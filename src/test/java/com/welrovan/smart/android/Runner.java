package com.welrovan.smart.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.config.HomeUtilsTest;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.weather.WeatherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the host's part of a run under Robolectric, kept out of the normal
 * test run. It plays what the system and the user do: it starts the manifest's MAIN/LAUNCHER
 * activity or -Drun.activity, on the screen -Drun.device (qualifiers), and performs the steps of
 * -Drun.clicks (the README's table): clicks and touches where a finger lands, keys, broadcasts,
 * notifications, alarms and push messages. Started activities of this app are stacked, a finished
 * one gives way to the one below, and started services run. It grants what a user would grant
 * (storage and location permissions, a last known location at -Drun.lat/-Drun.lon, notification
 * access), has memory, a camera with a flash and a few apps (with -Drun.home=other another home
 * app, the default), takes what the listener cancels off its notifications, starts with the
 * preferences of -Drun.prefs and the theme queued by -Drun.queue, then prints the visible texts of
 * the top window (and "torch on" while it is) and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Runner {

    private static final String[][] APPS = {
            {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock", AlarmClock.ACTION_SHOW_ALARMS},
            {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera"},
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome"},
            {"com.example.notes", "com.example.notes.MainActivity", "Notes"},
            {"com.android.settings", "com.android.settings.Settings", "Settings", Settings.ACTION_HOME_SETTINGS},
    };

    private Application app;
    private Activity top;
    private NotificationListenerService listener;
    /** The notifications the host shows and the app's listener has heard of. */
    private final List<StatusBarNotification> shown = new ArrayList<StatusBarNotification>();
    private int notified;
    private final List<ActivityController<?>> stack = new ArrayList<ActivityController<?>>();
    private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

    @Test
    public void run() throws Exception {
        WeatherTestSupport.retrofitOnMainLooper();
        app = RuntimeEnvironment.getApplication();
        if (System.getProperty("run.device") != null) RuntimeEnvironment.setQualifiers(System.getProperty("run.device"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String[] a : APPS) install(a);
        if ("other".equals(System.getProperty("run.home"))) HomeUtilsTest.otherHomeIsDefault(app);
        // a camera with a flash: the torch
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(camera)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cameras().addCamera("0", camera);
        ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).setTorchMode("0", false);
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

        // notification access granted: the system binds the app's listener
        listener = (NotificationListenerService) service(new Intent(NotificationListenerService.SERVICE_INTERFACE), false);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, listener.getClass()).flattenToString());

        // the device's state from earlier use: saved preferences (file:key=text;key#=number, a
        // long), a theme that a theme app queued
        for (String file : System.getProperty("run.prefs", "").split(",")) {
            if (file.indexOf(':') < 0) continue;
            SharedPreferences.Editor editor = app.getSharedPreferences(file.substring(0, file.indexOf(':')), Context.MODE_PRIVATE).edit();
            for (String pair : file.substring(file.indexOf(':') + 1).split(";")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].endsWith("#")) editor.putLong(kv[0].substring(0, kv[0].length() - 1), Long.parseLong(kv[1]));
                else editor.putString(kv[0], kv[1]);
            }
            editor.commit();
        }
        if (System.getProperty("run.queue") != null) ThemeUtils.get().addToQueueData(app, System.getProperty("run.queue"));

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
        Bundle extras = extras(System.getProperty("run.extras", "").split(","), 0);
        if (!extras.isEmpty()) intent.putExtras(extras);
        start(intent);
        // a comma before a digit is inside a DRAG's point
        for (String step : System.getProperty("run.clicks", "").split(",(?![0-9.])")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            String arg = step.substring(step.indexOf(':') + 1);
            String[] parts = arg.split(";");
            if (step.equals("MENU")) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            } else if (step.equals("BACK")) {
                top.onBackPressed();
            } else if (step.startsWith("WAIT:")) {
                ShadowLooper.idleMainLooper(Long.parseLong(arg), TimeUnit.MILLISECONDS);
            } else if (step.startsWith("FRAMES:")) {
                View root = topWindow();
                Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                for (int i = Integer.parseInt(arg); i > 0; i--) {
                    root.draw(canvas);
                    ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
                }
            } else if (step.startsWith("PAGE:")) {
                ViewPager pager = findPager(topWindow());
                if (pager != null) pager.setCurrentItem(Integer.parseInt(arg), false);
            } else if (step.startsWith("TYPE:")) {
                String[] kv = arg.split("=", 2);
                View v = find(topWindow(), kv[0], null, false);
                if (v instanceof TextView) ((TextView) v).setText(kv[1]);
            } else if (step.startsWith("BROADCAST:")) {
                app.sendBroadcast(new Intent(parts[0]).putExtras(extras(parts, 1)));
            } else if (step.startsWith("NOTIFY:")) {
                // the app posts one that opens it when tapped
                String[] kv = arg.split("=", 2);
                if (app.getPackageManager().getLaunchIntentForPackage(kv[0]) == null) {
                    install(new String[]{kv[0], kv[0] + ".MainActivity", kv[0]});
                }
                PendingIntent open = PendingIntent.getActivity(app, ++notified,
                        app.getPackageManager().getLaunchIntentForPackage(kv[0]), PendingIntent.FLAG_IMMUTABLE);
                ((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(kv[0],
                        notified, new Notification.Builder(app, "runner").setSmallIcon(android.R.drawable.ic_dialog_email)
                                .setContentTitle(kv[1]).setContentIntent(open).build());
                StatusBarNotification[] active = listener.getActiveNotifications();
                shown.add(active[active.length - 1]);
                listener.onNotificationPosted(active[active.length - 1]);
            } else if (step.equals("ALARM")) {
                ShadowAlarmManager alarms = Shadow.extract(app.getSystemService(Context.ALARM_SERVICE));
                if (alarms.peekNextScheduledAlarm() == null) System.out.println("  no alarm set");
                else alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            } else if (step.equals("NOTIFICATION")) {
                StatusBarNotification latest = null;
                ShadowNotificationManager nm = Shadow.extract(app.getSystemService(Context.NOTIFICATION_SERVICE));
                for (StatusBarNotification n : nm.getActiveNotifications()) {
                    if (latest == null || n.getPostTime() > latest.getPostTime()) latest = n;
                }
                if (latest == null) System.out.println("  no notification");
                else latest.getNotification().contentIntent.send();
            } else if (step.startsWith("PUSH:")) {
                final Bundle data = extras(parts, 0);
                for (String key : new String[]{"title", "body"}) {
                    if (data.containsKey(key)) { // a message's notification part, as it travels
                        data.putString("gcm.n." + key, data.getString(key));
                        data.putString("gcm.n.e", "1");
                        data.remove(key);
                    }
                }
                final FirebaseMessagingService messaging = (FirebaseMessagingService) service(new Intent("com.google.firebase.MESSAGING_EVENT"), false);
                Thread thread = new Thread() { // the service gets messages on a background thread
                    @Override
                    public void run() {
                        messaging.onMessageReceived(new RemoteMessage(data));
                    }
                };
                thread.start();
                while (thread.isAlive()) {
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
            } else {
                String name = step.matches("(LONG|TAP|DRAG):.*") ? arg.split("=")[0] : step;
                View v = step.startsWith("TEXT:") ? find(topWindow(), null, arg, false) : find(topWindow(), name, null, false);
                if (v == null) {
                    System.out.println("  no visible view " + name);
                    continue;
                }
                // a row below the fold is scrolled to first, as a user does
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                if (step.startsWith("LONG:")) {
                    touch(v, "0.5,0.5", ViewConfiguration.getLongPressTimeout() + 100);
                } else if (step.startsWith("DRAG:")) {
                    touch(v, arg.substring(name.length() + 1), 20);
                } else if (step.matches("(TAP|TEXT):.*")) {
                    touch(v, "0.5,0.5", 50);
                } else {
                    v.performClick();
                }
            }
            settle();
        }
        View root = topWindow();
        System.out.println("== " + (root == top.getWindow().getDecorView() ? top.getClass().getName() : "a window, not an activity's"));
        printTexts(root);
        if (cameras().getTorchMode("0")) System.out.println("torch on");
        if (System.getProperty("run.queue") != null) System.out.println("queued theme: '" + ThemeUtils.get().getQueuePackage(app) + "'");
        write(root, new File("target/screen.png"));
    }

    /** Installs an app {package, activity, label, action}: a launcher activity that also answers that action. */
    private void install(String[] a) {
        ComponentName c = new ComponentName(a[0], a[1]);
        ActivityInfo ai = shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        ai.nonLocalizedLabel = ai.applicationInfo.nonLocalizedLabel = a[2];
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        if (a.length > 3) {
            filter = new IntentFilter(a[3]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        }
    }

    private ShadowCameraManager cameras() {
        return Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE));
    }

    /** key=value pairs from index from on as string extras, key#=3 as an int. */
    private static Bundle extras(String[] pairs, int from) {
        Bundle b = new Bundle();
        for (int i = from; i < pairs.length; i++) {
            String[] kv = pairs[i].split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].endsWith("#")) b.putInt(kv[0].substring(0, kv[0].length() - 1), Integer.parseInt(kv[1]));
            else b.putString(kv[0], kv[1]);
        }
        return b;
    }

    /**
     * A finger on the window at v's points (fractions x,y;x,y): pressed and held hold ms at the
     * first, then at each next one in 4 moves 20 ms apart, lifted at the last.
     */
    private void touch(View v, String points, long hold) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        int action = MotionEvent.ACTION_DOWN;
        for (String point : points.split(";")) {
            String[] xy = point.split(",");
            float toX = at[0] + v.getWidth() * Float.parseFloat(xy[0]);
            float toY = at[1] + v.getHeight() * Float.parseFloat(xy[1]);
            for (int i = action == MotionEvent.ACTION_DOWN ? 4 : 1; i <= 4; i++) {
                v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                        x + (toX - x) * i / 4, y + (toY - y) * i / 4, 0));
                ShadowLooper.idleMainLooper(action == MotionEvent.ACTION_DOWN ? hold : 20, TimeUnit.MILLISECONDS);
                action = MotionEvent.ACTION_MOVE;
            }
            x = toX;
            y = toY;
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts an activity of this app as the system would, over the top one, which stops (and goes if it finished). */
    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + intent);
        ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(c, intent).setup());
        if (below != null) below.stop();
        if (below != null && below.get().isFinishing()) stack.remove(below.destroy()); // it finished as it started this one
        top = stack.get(stack.size() - 1).get();
        settle();
    }

    /** The top activity finished: the one below gets its result, if it asked for one, and resumes. */
    private void finishTop() {
        ActivityController<?> done = stack.remove(stack.size() - 1);
        ActivityController<?> below = stack.get(stack.size() - 1);
        done.pause();
        below.restart();
        try {
            shadowOf(below.get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // no result asked for
        }
        below.resume();
        done.stop().destroy();
        top = below.get();
        System.out.println("back to " + top.getClass().getName());
    }

    /** This app's service for that intent (by its action if it names no class), created once; started if start. */
    private Service service(Intent intent, boolean start) throws Exception {
        if (intent.getComponent() == null) {
            intent.setClassName(app, app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0).serviceInfo.name);
        }
        String cls = intent.getComponent().getClassName();
        if (!services.containsKey(cls)) {
            System.out.println("service " + cls);
            services.put(cls, Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent).create());
        }
        if (start) services.get(cls).withIntent(intent).startCommand(0, 1);
        return services.get(cls).get();
    }

    /**
     * Lets the main looper run, starts the services the app started, returns from a finished
     * activity to the one below, and follows the activity that the top one started, if it is ours.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                Thread.sleep(300); // lets network answers and background work arrive
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                endRenderAnimators(top.getWindow().getDecorView());
            }
            boolean more = top.isFinishing() && stack.size() > 1;
            if (more) finishTop();
            // what the listener cancelled leaves the host's list, and the listener hears of it
            List<String> active = new ArrayList<String>();
            for (StatusBarNotification n : listener.getActiveNotifications()) active.add(n.getKey());
            for (StatusBarNotification n : new ArrayList<StatusBarNotification>(shown)) {
                if (active.contains(n.getKey())) continue;
                shown.remove(n);
                listener.onNotificationRemoved(n);
                more = true;
            }
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; more = true) service(s, true);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                if (more) continue;
                return;
            }
            ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
            if (next.getComponent() == null && ri != null) next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("started outside the app: " + next + (ri == null ? "" : " " + ri.loadLabel(app.getPackageManager())));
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

    /**
     * The first view on screen (not on a pager's other pages) with that id name or showing that
     * text; inside a scrolling parent also one below the fold.
     */
    private View find(View v, String idName, String text, boolean scrolled) {
        if (!v.isShown() || !(scrolled || v.getGlobalVisibleRect(new Rect()))) return null;
        if (text != null && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (idName != null && v.getId() != View.NO_ID) {
            try {
                if (idName.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (Exception ignored) {
                // a generated id has no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = firstUncovered(g); i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), idName, text, scrolled || g.canScrollVertically(1) || g.canScrollVertically(-1));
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
            for (int i = firstUncovered(g); i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    /** The last child that is opaque and fills the group (as a screen added over another): those below it are hidden. */
    private static int firstUncovered(ViewGroup g) {
        int from = 0;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.isShown() && c.getWidth() >= g.getWidth() && c.getHeight() >= g.getHeight() && c.getBackground() != null
                    && c.getBackground().getOpacity() == PixelFormat.OPAQUE) from = i;
        }
        return from;
    }

    private void write(View root, File file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Bitmap wallpaper = WallpaperShadow.wallpaper();
        if (wallpaper != null && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
            // the system draws the wallpaper behind a window that shows it
            canvas.drawBitmap(wallpaper, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
        }
        root.jumpDrawablesToCurrentState(); // state changes (a box checked) drawn at their end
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
