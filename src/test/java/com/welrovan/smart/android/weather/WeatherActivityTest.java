package com.welrovan.smart.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.util.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private MockWebServer server;
    private WeatherActivity activity;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.retrofitOnMainLooper();
        server = WeatherTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private WeatherActivity open() {
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLastWeatherAndSwitchesUnits() {
        WeatherTestSupport.location(RuntimeEnvironment.getApplication(), true, true);
        WeatherTestSupport.cacheYahoo(RuntimeEnvironment.getApplication());
        open();
        assertEquals("London", text(R.id.city_name));
        assertEquals("England", text(R.id.country_code));
        assertEquals("11°C", text(R.id.main_temperature));
        assertEquals("Showers", text(R.id.main_description));
        assertEquals("5.1 m/s", text(R.id.main_wind_speed));
        assertEquals("1008 hPa", text(R.id.main_pressure));
        assertEquals("82%", text(R.id.main_humidity));
        assertEquals("7:58 am", text(R.id.main_sunrise));
        assertEquals("3:53 pm", text(R.id.main_sunset));
        assertEquals(View.GONE, activity.findViewById(R.id.lin_main_cloudiness).getVisibility());
        assertTrue(text(R.id.main_last_update).startsWith("Last update: "));
        assertEquals(0, server.getRequestCount());

        WeatherActivity.isWeatherChanged = false;
        activity.findViewById(R.id.chkState).performClick();
        assertEquals(Unit.IMPERIAL, WeatherPreference.getTemperatureUnit(activity));
        assertEquals("Fahrenheit (°F)", text(R.id.chkState));
        assertEquals("52°F", text(R.id.main_temperature));
        assertEquals("11.4 mph", text(R.id.main_wind_speed));
        assertEquals("29.77 inHg", text(R.id.main_pressure));
        assertTrue(WeatherActivity.isWeatherChanged);
    }

    @Test
    public void refreshLoadsAgainAndShowsOpenWeatherWithClouds() throws Exception {
        WeatherTestSupport.location(RuntimeEnvironment.getApplication(), true, true);
        WeatherTestSupport.cacheYahoo(RuntimeEnvironment.getApplication());
        open();
        // Yahoo finds no place (a stored answer would mask an HTTP error), so OpenWeather answers.
        server.enqueue(new MockResponse().setBody("{\"query\":{\"count\":0,\"results\":null}}"));
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.OPEN));
        activity.findViewById(R.id.refresh).performClick();
        WeatherTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.city_name).equals("Sydney");
            }
        });
        assertEquals("Sydney", text(R.id.city_name));
        assertEquals("25°C", text(R.id.main_temperature));
        assertEquals("1013 hPa", text(R.id.main_pressure));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_main_cloudiness).getVisibility());
        assertEquals("75%", text(R.id.main_cloudiness));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        WeatherTestSupport.location(RuntimeEnvironment.getApplication(), true, false);
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_gps_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withoutPermissionAsksForIt() {
        WeatherTestSupport.location(RuntimeEnvironment.getApplication(), false, true);
        open();
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
        assertEquals(0, server.getRequestCount());
    }
}
