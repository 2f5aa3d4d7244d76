/*
 * Opens WeatherActivity with WeatherTestSupport setting location permission, location on or off,
 * and a cached reply. Any network request goes to a MockWebServer. The tests cover rendering
 * cached data from both services, switching to imperial units, falling back to OpenWeather,
 * refreshing, and the permission and location-off prompts.
 */
package com.welrovan.smart.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.weather.common.WeatherPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    /**
     * As a JUnit rule, the server is started before each test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private WeatherActivity activity;

    @Before
    public void setUp() {
        // The server is handed to WeatherTestSupport before any activity is built.
        WeatherTestSupport.use(server);
    }

    private void open(boolean granted, boolean enabled, String key, String json) {
        Context c = RuntimeEnvironment.getApplication();
        WeatherTestSupport.location(c, granted, enabled);
        WeatherTestSupport.cache(c, key, json);
        // The location state and cache are set first, because setup() creates the activity, which
        // then reads them.
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLastWeatherAndSwitchesUnits() {
        // A cached Yahoo reply under "yahoo_json" is shown as soon as the activity opens.
        open(true, true, "yahoo_json", WeatherTestSupport.YAHOO);
        assertEquals("London", text(R.id.city_name));
        assertEquals("England", text(R.id.country_code));
        assertEquals("11°C", text(R.id.main_temperature));
        assertEquals("5.1 m/s", text(R.id.main_wind_speed));
        assertEquals("1008 hPa", text(R.id.main_pressure));
        assertEquals("82%", text(R.id.main_humidity));
        assertEquals("7:58 am", text(R.id.main_sunrise));
        // The cloudiness row is hidden for this Yahoo reply.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_main_cloudiness).getVisibility());
        assertTrue(text(R.id.main_last_update).startsWith("Last update: "));

        // The static flag is cleared first, so the check at the end proves that the unit click set
        // it.
        WeatherActivity.isWeatherChanged = false;
        activity.findViewById(R.id.chkState).performClick();
        assertEquals("imperial", WeatherPreference.getTemperatureUnit(activity));
        assertEquals("Fahrenheit (°F)", text(R.id.chkState));
        // 11 °C × 9/5 + 32 = 51.8, shown as 52°F.
        assertEquals("52°F", text(R.id.main_temperature));
        // 5.1 m/s × 2.237 ≈ 11.41, shown as 11.4 mph.
        assertEquals("11.4 mph", text(R.id.main_wind_speed));
        // 1008 hPa × 0.02953 ≈ 29.77 inHg.
        assertEquals("29.77 inHg", text(R.id.main_pressure));
        assertTrue(WeatherActivity.isWeatherChanged);
    }

    @Test
    public void showsOpenWeatherWithCloudsAndRefreshLoadsAgain() throws Exception {
        // Two pairs of answers, one for the first load and one for the refresh. Each load costs
        // two requests.
        for (int i = 0; i < 2; i++) { // Yahoo finds no place, so OpenWeather is asked.
            server.enqueue(new MockResponse().setBody("{\"query\":{\"count\":0,\"results\":null}}"));
            server.enqueue(new MockResponse().setBody(WeatherTestSupport.OPEN));
        }
        // The cached OpenWeather reply is shown at once, with its 75% cloud cover.
        open(true, true, "open_json", WeatherTestSupport.OPEN);
        assertEquals("Sydney", text(R.id.city_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_main_cloudiness).getVisibility());
        assertEquals("75%", text(R.id.main_cloudiness));
        // Waits for the background load, which makes 2 requests. The refresh makes 2 more, for 4
        // in all.
        WeatherTestSupport.settle();
        assertEquals(2, server.getRequestCount());

        activity.findViewById(R.id.refresh).performClick();
        WeatherTestSupport.settle();
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void asksForPermissionAndToTurnLocationOn() {
        // Without permission, the activity asks for it.
        open(false, true, "yahoo_json", WeatherTestSupport.YAHOO);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // Granted but with location off, it shows a dialog whose positive button opens the system
        // location settings.
        open(true, false, "yahoo_json", WeatherTestSupport.YAHOO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
