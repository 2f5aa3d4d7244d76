package com.welrovan.smart.android.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.ClockWidget;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The clock widget on the home page of the real Launcher. */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A view of the home page (the workspace's first page). */
    private View homeView(int id) {
        return launcher.getWorkspace().getContent().findViewById(id);
    }

    private TextView view(int id) {
        return (TextView) homeView(id);
    }

    /** The clock text for now, allowing a minute turning over during the test. */
    private void assertTime(String pattern) {
        String shown = view(R.id.digitalClockView).getText().toString();
        long now = System.currentTimeMillis();
        assertTrue(shown, shown.equals(DateFormat.format(pattern, now).toString())
                || shown.equals(DateFormat.format(pattern, now - 60000).toString()));
    }

    @Test
    public void showsTimeDateAndLayersAndFollowsTheTick() {
        assertTime("h:mm");
        assertEquals(View.VISIBLE, view(R.id.am_view).getVisibility());
        assertEquals(DateFormat.format("a", new Date()).toString(), view(R.id.am_view).getText().toString());
        String date = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        assertEquals(DateFormat.format(date, new Date()).toString(), view(R.id.date_view).getText().toString());
        assertNotNull(((ImageView) homeView(R.id.layer1)).getDrawable());

        Settings.System.putString(launcher.getContentResolver(), Settings.System.TIME_12_24, "24");
        launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTime("HH:mm");
        assertEquals(View.GONE, view(R.id.am_view).getVisibility());
    }

    @Test
    public void dateChangedGoesOutOncePerDay() {
        int today = Calendar.getInstance().get(Calendar.DATE);
        launcher.getSharedPreferences("_calendar", 0).edit().putInt("_date", today % 28 + 1).commit();
        ClockWidget.onReset(launcher);
        ClockWidget.onReset(launcher);
        int sent = 0;
        for (Intent i : shadowOf(launcher.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.DATE_CHANGED".equals(i.getAction())) sent++;
        }
        assertEquals(1, sent);
    }

    @Test
    public void tapOpensTheClockAppWhenThereIsOne() {
        View clock = homeView(R.id.digitalClockView);
        clock.performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ComponentName deskClock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(deskClock);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(deskClock, filter);
        clock.performClick();
        assertEquals(deskClock, shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
