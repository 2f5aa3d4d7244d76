/*
 * Runs LockService under Robolectric on a 360x640 dp xhdpi screen and inspects the view it adds to
 * the WindowManager after a screen-off broadcast. The tests cover the clock, date and battery
 * readouts, and a right swipe that removes the window and clears LockService.isStarted. They also
 * feed notifications through a shadowed NLService into the lock's list, switch the torch off on
 * unlock, and check that in passcode mode the lock hides while PasscodeActivity is open and comes
 * back if that screen is left. setUp clears both settings singletons and turns the lock screen on
 * before each test.
 */
package com.welrovan.smart.android.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.smart.android.NLService;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The lock window the service puts up when the screen goes off, its notifications and unlocking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {

    private Application app;

    @Before
    public void setUp() {
        // Drops the cached settings instances so they open this test's preferences; the
        // lock-screen flag set below goes into the fresh LockSetting.
        ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LockSetting.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        LockSetting.get().setLockScreenEnable(true);
    }

    /**
     * Lists every view currently added through the shadowed WindowManager, so a lock view missing
     * from this list after unlock shows its window was removed.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    /** Starts the service, turns the screen off and returns the lock window's view. */
    private View lockOnScreenOff() {
        // startCommand(0, 1) passes flags 0 and start id 1, so the service's start path has run
        // before the screen-off broadcast is sent.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the pending main-looper work so the window is added before the count is checked.
        idle();
        // Exactly one window is expected, so a second lock view for the same screen-off would fail
        // here.
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    private static void idle() {
        // Advances the paused main looper by two seconds, running posted and delayed tasks due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Synthesizes a horizontal drag at height y: DOWN at fromX, four MOVEs at quarter steps 40 ms
     * apart, then UP at toX after 200 ms, and finally idles so the result settles.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    @Test
    public void screenOffShowsTimeDateAndBatteryAndSwipeUnlocks() {
        // A sticky broadcast stays available to later receivers, so the lock reads it when it
        // registers for battery changes; level 85 of scale 100 shows as 85%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 85)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        View lock = lockOnScreenOff();
        assertTrue(LockService.isStarted);
        // Builds the expected text with the same 24-hour or 12-hour pattern the device setting
        // selects.
        String time = DateFormat.format(DateFormat.is24HourFormat(app) ? "HH:mm" : "h:mm", System.currentTimeMillis()).toString();
        assertEquals(time, ((TextView) lock.findViewById(R.id.tv_lock_time)).getText().toString());
        assertFalse(((TextView) lock.findViewById(R.id.tv_lock_date)).getText().toString().isEmpty());
        assertEquals("85%", ((TextView) lock.findViewById(R.id.tv_lock_battery)).getText().toString());
        assertNotNull(((ImageView) lock.findViewById(R.id.im_lock_battery)).getDrawable());

        // the lock page slides right, off the screen: unlocked
        drag(lock, lock.getWidth() * 0.1f, lock.getWidth() * 0.9f, lock.getHeight() * 0.5f);
        assertFalse(windows().contains(lock));
        assertFalse(LockService.isStarted);
    }

    @Test
    public void notificationsShowAndSwipingOneClearsIt() {
        // Enables NLService as a notification listener in secure settings, in the package/class
        // form that setting uses.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NLService.class.getName());
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        // The shadow's active list is what getActiveNotifications returns, so the lock finds this
        // single notification when it opens.
        shadow.addActiveNotification("com.example.mail", 1, notification("Mail from Ann"));

        View lock = lockOnScreenOff();
        ListView list = (ListView) lock.findViewById(R.id.list_noti);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());
        assertEquals(1, list.getCount());

        shadow.addActiveNotification("com.example.chat", 2, notification("Hi from Bob"));
        // Index 1 is the notification just added; posting it grows the lock's list to two rows.
        listener.onNotificationPosted(listener.getActiveNotifications()[1]);
        idle();
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        // The row must be laid out, because the drag below aims at its vertical centre.
        assertTrue(row.getHeight() > 0);

        // Swiping the first row right removes it from the list, and the listener's active set
        // drops to one as well, so the swipe cancels the notification itself.
        drag(list, list.getWidth() * 0.1f, list.getWidth() * 0.9f, row.getTop() + row.getHeight() / 2f);
        assertEquals(1, list.getCount());
        assertEquals(1, listener.getActiveNotifications().length);

        // asked again with none active, the listener's UPDATE empties the list and hides it
        listener.cancelAllNotifications();
        // SHOW_ALL, sent only to this package, asks the listener to report its current active set
        // again.
        app.sendBroadcast(new Intent("com.welrovan.smart.android.NLService.SHOW_ALL").setPackage(app.getPackageName()));
        idle();
        assertEquals(0, list.getCount());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());
    }

    private Notification notification(String title) {
        // Builds a minimal notification on channel "test" with a stock small icon and the given
        // title.
        return new Notification.Builder(app, "test").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).build();
    }

    @Test
    public void torchGoesOffWhenUnlocked() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Creates camera characteristics that report a flash unit, so camera 0 can serve as a
        // torch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(flash)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);

        View lock = lockOnScreenOff();
        // Tapping the torch control switches on torch mode for camera 0 through CameraManager.
        lock.findViewById(R.id.tv_lock_torch).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // With no lock mode set, the open control unlocks at once, and unlocking also has to turn
        // the torch off.
        lock.findViewById(R.id.passcode_handler_open).performClick();
        assertFalse(windows().contains(lock));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void withPasscodeTheLockHidesUntilTheRightCode() {
        AppSettings.get().setRecoveryPasscode("2468");
        // Passcode mode makes the open control ask for the code instead of unlocking.
        LockSetting.get().setLockMode(LockSetting.LOCK_MODE_PASSCODE);
        View lock = lockOnScreenOff();

        lock.findViewById(R.id.passcode_handler_open).performClick();
        // The lock view is set to GONE, not removed, so it stays in the window list while
        // PasscodeActivity is on top.
        assertEquals(View.GONE, lock.getVisibility());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), asked.getComponent().getClassName());

        // back from the passcode screen, or leaving it for home: the lock shows again
        Robolectric.buildActivity(PasscodeActivity.class, asked).setup().get().onBackPressed();
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.findViewById(R.id.passcode_handler_open).performClick();
        // Pausing and stopping without finishing stands for leaving the passcode screen, for
        // example for home; the lock shows again in that case too.
        Robolectric.buildActivity(PasscodeActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop();
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());

        lock.findViewById(R.id.passcode_handler_open).performClick();
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Digits are tapped through their view tags; the right code removes the lock window
        // itself, not just the passcode screen.
        for (String digit : new String[]{"2", "4", "6", "8"})
            passcode.findViewById(android.R.id.content).findViewWithTag(digit).performClick();
        idle();
        assertFalse(windows().contains(lock));
    }
}
