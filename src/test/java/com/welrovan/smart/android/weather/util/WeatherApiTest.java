package com.welrovan.smart.android.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welrovan.smart.android.weather.WeatherTestSupport;
import com.welrovan.smart.android.weather.model.WeatherResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {
    private Context context;
    private MockWebServer server;
    private final WeatherResult[] result = new WeatherResult[1];
    private final boolean[] fromCache = new boolean[1];

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.retrofitOnMainLooper();
        context = RuntimeEnvironment.getApplication();
        server = WeatherTestSupport.startServer();
        WeatherTestSupport.location(context, true, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void load() throws Exception {
        result[0] = null;
        WeatherApi.loadCurrentWeather(context, WeatherApi.API.YAHOO, false, false, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult weather, String temperature, String tag, WeatherApi.API api, boolean cache) {
                result[0] = weather;
                fromCache[0] = cache;
            }

            @Override
            public void onError(String error) {
            }
        });
        WeatherTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }

    @Test
    public void yahooAnswerForThePlaceFillsTheResultAndIsCached() throws Exception {
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.YAHOO));
        load();

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/v1/public/yql?"));
        assertTrue(request.getRequestUrl().queryParameter("q").contains("text=\"(51.5,-0.12)\""));
        assertEquals("json", request.getRequestUrl().queryParameter("format"));
        WeatherResult w = result[0];
        assertEquals(WeatherApi.API.YAHOO, w.getApi());
        assertEquals("London", w.getCityName());
        assertEquals("England", w.getCountryCode());
        assertEquals(52.0, w.getTemp(), 0.01);
        assertEquals(82f, w.getHumidity(), 0.01f);
        assertEquals(29.77f, w.getPressure(), 0.01f);
        assertEquals(11.41f, w.getSpeed(), 0.01f);
        assertEquals("Showers", w.getDescription());
        assertEquals("7:58 am", w.getSunrise());
        assertEquals("weather_icon_rain", w.getmIdImage());

        // Same place within the hour: the stored answer, no second request.
        load();
        assertTrue(fromCache[0]);
        assertEquals("London", result[0].getCityName());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void yahooErrorFallsBackToOpenWeather() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.OPEN));
        load();

        server.takeRequest();
        RecordedRequest open = server.takeRequest();
        assertEquals("/data/2.5/weather", open.getRequestUrl().encodedPath());
        assertEquals("imperial", open.getRequestUrl().queryParameter("units"));
        assertEquals("51.5", open.getRequestUrl().queryParameter("lat"));
        WeatherResult w = result[0];
        assertEquals(WeatherApi.API.OPEN, w.getApi());
        assertEquals("Sydney", w.getCityName());
        assertEquals("AU", w.getCountryCode());
        assertEquals(77.0, w.getTemp(), 0.01);
        assertEquals(75, w.getClouds());
        assertEquals(1013f, w.getPressure(), 0.01f);
        assertEquals("weather_icon_cloudy_night", w.getmIdImage());
    }
}
