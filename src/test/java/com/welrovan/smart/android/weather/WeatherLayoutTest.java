package com.welrovan.smart.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.util.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherLayoutTest {
    private Activity activity;
    private MockWebServer server;
    private WeatherLayout layout;
    private TextView temp;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.retrofitOnMainLooper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.get().setIconPack(activity.getPackageName());
        ThemeHelper.resetNinit(activity);
        server = WeatherTestSupport.startServer();
        layout = new WeatherLayout(activity);
        temp = (TextView) layout.findViewById(R.id.temp_view);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ImageView icon() {
        return (ImageView) layout.findViewById(R.id.image_cloud);
    }

    @Test
    public void withoutPermissionShowsTheCachedWeather() {
        WeatherTestSupport.location(activity, false, true);
        WeatherTestSupport.cacheYahoo(activity);
        layout.load();
        assertEquals("11°C", temp.getText().toString());
        assertNotNull(icon().getDrawable());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withoutLocationAndCacheShowsNoLocation() {
        WeatherTestSupport.location(activity, true, false);
        layout.load();
        assertEquals("No Location", temp.getText().toString());
        assertNull(icon().getDrawable());
    }

    @Test
    public void withLocationFetchesOnceAndShowsTheUnitOfThePreference() throws Exception {
        WeatherTestSupport.location(activity, true, true);
        WeatherPreference.setTemperatureUnit(activity, Unit.IMPERIAL);
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.YAHOO));
        layout.load();
        WeatherTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return temp.getText().length() > 0;
            }
        });
        assertEquals("52°F", temp.getText().toString());
        assertNotNull(icon().getDrawable());

        // Within 30 minutes a tick does not fetch again.
        layout.load();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void tapOpensTheWeatherScreen() {
        WeatherActivity.isWeatherChanged = false;
        layout.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(WeatherActivity.isWeatherChanged);
    }
}
