/*
 * Builds the Launcher and checks the clock widget, the first child of the workspace content. It
 * checks the time, am/pm and date text and the layer image, and that a time tick after switching
 * to 24-hour format reformats the clock. It also checks that DATE_CHANGED goes out once per day
 * and that a tap opens a clock app only when one is installed.
 */
package com.welrovan.smart.android.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /** The widget's host view is a root namespace of its own. */
    private View widget(int id) {
        // Assumes the clock widget is the first child of the workspace content.
        return ((ViewGroup) launcher.getWorkspace().getContent()).getChildAt(0).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) widget(id)).getText().toString();
    }

    /** Now, or a minute ago if the minute just turned. */
    private void assertTime(String pattern) {
        // Either value is accepted. For example, if the widget formatted its text at 10:59:59.9
        // and the check reads the clock at 11:00:00.1, the widget shows "10:59", which matches now
        // minus 60000 ms. The shown text is the failure message.
        long now = System.currentTimeMillis();
        String shown = text(R.id.digitalClockView);
        assertTrue(shown, shown.equals(DateFormat.format(pattern, now).toString())
                || shown.equals(DateFormat.format(pattern, now - 60000).toString()));
    }

    @Test
    public void showsTimeDateAndLayersAndFollowsTheTick() {
        assertTime("h:mm");
        assertEquals(DateFormat.format("a", new Date()).toString(), text(R.id.am_view));
        // Uses the locale's best pattern for weekday, full month and day, matching however the
        // widget orders them.
        String date = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        assertEquals(DateFormat.format(date, new Date()).toString(), text(R.id.date_view));
        assertNotNull(((ImageView) widget(R.id.layer1)).getDrawable());

        // The system setting changes to 24-hour, and a tick broadcast plus a main-looper idle
        // makes the widget reformat: two-digit hours and a hidden am/pm view.
        Settings.System.putString(launcher.getContentResolver(), Settings.System.TIME_12_24, "24");
        launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTime("HH:mm");
        assertEquals(View.GONE, widget(R.id.am_view).getVisibility());
    }

    @Test
    public void dateChangedGoesOutOncePerDay() {
        int today = Calendar.getInstance().get(Calendar.DATE);
        // Stores a day that is never today and is always in 1..28. Today 5 stores 6; today 28
        // stores 1; today 31 stores 4. The first onReset then sees a new day.
        launcher.getSharedPreferences("_calendar", 0).edit().putInt("_date", today % 28 + 1).commit();
        // The second call must not send again, so exactly one DATE_CHANGED is counted.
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
        // With no clock app installed, a tap starts nothing.
        widget(R.id.digitalClockView).performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Registers a desk clock activity with both a launcher entry filter and the show-alarms
        // filter; the next tap must start exactly that component.
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(clock, filter);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(clock, new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS));
        widget(R.id.digitalClockView).performClick();
        assertEquals(clock, shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
