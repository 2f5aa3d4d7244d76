/*
 * Runs under Robolectric and checks three notification paths against the app's own classes. The
 * first is the receiver that schedules a reminder alarm and then either starts the theme service
 * or retries. The second is the service that picks a theme from the catalogue cached in setUp and
 * posts it as notification 109. The third is the push service that turns remote messages into
 * notification 1. setUp runs before each test, so the reminder service always finds the same two
 * cached themes, and the last test checks that the log facade reaches logcat.
 */
package com.welrovan.smart.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.ThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The new-theme reminder, push messages and the log facade. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * One hour in milliseconds; the alarm checks allow HOUR / 60, one minute, between the test's
     * clock read and the receiver's own.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Two themes in the response format ThemeUtils stores; the service test expects the higher
     * time, Fresh at 9000, to be offered before Old at 1000.
     */
    private static final String CATALOGUE = "{\"themes\":["
            + "{\"package\":\"com.example.theme.old\",\"name\":\"Old\",\"time\":1000},"
            + "{\"package\":\"com.example.theme.fresh\",\"name\":\"Fresh\",\"time\":9000}]}";

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Caches the catalogue so the reminder service has exactly these two themes to choose
        // from.
        ThemeUtils.get().writeResponse(CATALOGUE);
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void reminderIsScheduledFiveDaysOutAndItsAlarmStartsTheServiceOrRetries() {
        // Read before the receiver runs, so the expected trigger time is at most slightly earlier
        // than the one the receiver computes.
        long now = System.currentTimeMillis();
        // The onReset extra starts a fresh schedule: the expected trigger is now plus five days, 5
        // * 24 * 3,600,000 = 432,000,000 ms.
        new ThemeNotificationReceiver().onReceive(app, new Intent().putExtra("onReset", true));
        assertEquals(now + 5 * 24 * HOUR, nextAlarm().triggerAtTime, HOUR / 60);

        // Without the extra the intent acts as the alarm firing, and with the default network
        // present the receiver starts ThemeNotificationService.
        new ThemeNotificationReceiver().onReceive(app, new Intent());
        assertEquals(ThemeNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With no active network the same alarm takes the retry path: no service start, and a new
        // alarm one hour out.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new ThemeNotificationReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(now + HOUR, nextAlarm().triggerAtTime, HOUR / 60);
    }

    @Test
    public void serviceNotifiesTheNewestThemeNotShownYetAndItsTapOpensTheDetail() throws Exception {
        // create() attaches the service to the application, so onHandleIntent can be called
        // directly and runs synchronously on this thread.
        IntentServiceController<ThemeNotificationService> controller = Robolectric.buildIntentService(ThemeNotificationService.class).create();
        ThemeNotificationService service = controller.get();
        service.onHandleIntent(new Intent());

        // 109 is the id the service posts under; the shadow NotificationManager keeps the posted
        // notification for reading back.
        Notification n = shadowOf(notifications).getNotification(109);
        assertNotNull(n);
        assertEquals("Fresh", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().contains("Fresh"));
        // The pending intent's saved intent is what a tap would launch; its THEME extra is a
        // string that ThemePojo parses back into the chosen theme.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ThemeDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.example.theme.fresh", new ThemePojo(tap.getStringExtra("THEME")).getPackageName());
        // The shown package is stored under package_showed in the _theme preferences, which is how
        // the second run below skips Fresh.
        assertEquals("com.example.theme.fresh",
                app.getSharedPreferences("_theme", Context.MODE_PRIVATE).getString("package_showed", ""));

        // The next run offers the other theme, since this one was shown.
        notifications.cancelAll();
        service.onHandleIntent(new Intent());
        assertEquals("Old", shadowOf(shadowOf(notifications).getNotification(109)).getContentTitle().toString());
        controller.destroy();
    }

    /**
     * Builds a RemoteMessage from alternating key and value strings, so the count must be even;
     * ("a", "1", "b", "2") gives a bundle with a=1 and b=2.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(b);
    }

    @Test
    public void pushMessagesBecomeNotificationOne() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The gcm.n keys carry a notification payload in the bundle, with gcm.n.e set to 1 marking
        // it as one; title and body become the notification's title and text.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Hello", "gcm.n.body", "World"));
        // Both kinds of message post under id 1, so the data-only message below replaces this one.
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("Hello", shadowOf(n).getContentTitle().toString());
        assertEquals("World", shadowOf(n).getContentText().toString());

        // A data-only theme message: the app's name as title, and a tap opens the theme store with it.
        service.onMessageReceived(message("theme_package", "com.example.theme.old"));
        n = shadowOf(notifications).getNotification(1);
        assertEquals("Smart Launcher", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ThemesActivity.class.getName(), tap.getComponent().getClassName());
        // The THEME extra holds the catalogue entry whose package matches theme_package, so its
        // name is Old from CATALOGUE.
        assertEquals("Old", new ThemePojo(tap.getStringExtra("THEME")).getName());
    }

    @Test
    public void logWritesToLogcatAndSendsNoEventWithoutAnalytics() {
        // LAUNCHER_SEND_STATS is a static flag; the finally block puts it back to false even if a
        // call throws, so later tests do not inherit it.
        LauncherApplication.LAUNCHER_SEND_STATS = true;
        try {
            Log.e("screen", "TAG_X", "boom");
            Log.sendCrash("crash text");
        } finally {
            LauncherApplication.LAUNCHER_SEND_STATS = false;
        }
        // ShadowLog records every logcat call, so Log.e's message shows up under the tag given as
        // its second argument.
        assertEquals("boom", ShadowLog.getLogsForTag("TAG_X").get(0).msg);
        // sendCrash left nothing under the FirebaseCrash tag in this environment.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrash").isEmpty());
    }
}
