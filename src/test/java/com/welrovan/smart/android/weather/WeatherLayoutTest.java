/*
 * Robolectric tests of WeatherLayout: setUp readies a bare activity, the icon pack, the theme and
 * the MockWebServer addresses before it builds the layout. Each test arranges location state and
 * any cached answer through WeatherTestSupport, calls load or performClick, then reads back the
 * temp_view text and the image_cloud drawable.
 */
package com.welrovan.smart.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.weather.common.WeatherPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherLayoutTest {
    private Activity activity;
    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so setUp can
     * already take its URLs.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private WeatherLayout layout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.get().setIconPack(activity.getPackageName());
        ThemeHelper.resetNinit(activity);
        // Sets both weather.*.url properties to this server and makes Retrofit deliver answers on
        // the main looper, which settle drains.
        WeatherTestSupport.use(server);
        layout = new WeatherLayout(activity);
    }

    private String temp() {
        return ((TextView) layout.findViewById(R.id.temp_view)).getText().toString();
    }

    private ImageView icon() {
        return (ImageView) layout.findViewById(R.id.image_cloud);
    }

    @Test
    public void withoutPermissionShowsTheCachedWeather() {
        WeatherTestSupport.location(activity, false, true);
        WeatherTestSupport.cache(activity, "yahoo_json", WeatherTestSupport.YAHOO);
        layout.load();
        // The cached answer holds 52 °F: (52 − 32) × 5 / 9 = 11.1, shown as 11°C.
        assertEquals("11°C", temp());
        assertNotNull(icon().getDrawable());
    }

    @Test
    public void withoutLocationAndCacheShowsNoLocation() {
        // Permission granted, but both providers off, no last known place and nothing cached.
        WeatherTestSupport.location(activity, true, false);
        layout.load();
        assertEquals("No Location", temp());
        assertNull(icon().getDrawable());
    }

    @Test
    public void withLocationFetchesOnceAndShowsTheUnitOfThePreference() throws Exception {
        WeatherTestSupport.location(activity, true, true);
        WeatherPreference.setTemperatureUnit(activity, "imperial");
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.YAHOO));
        layout.load();
        WeatherTestSupport.settle();
        assertEquals("52°F", temp());
        layout.load(); // within 30 minutes: no new fetch
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void tapOpensTheWeatherScreen() {
        // The flag is static, so it is cleared first; a value left by another test would otherwise
        // pass the last assertion without the click.
        WeatherActivity.isWeatherChanged = false;
        layout.performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WeatherActivity.isWeatherChanged);
    }
}
