/*
 * Robolectric tests of WeatherApi against a MockWebServer: setUp points both services at the
 * server and grants a known place at 51.5, -0.12. Each test queues canned answers or writes a
 * cache, then starts a Yahoo load or reads the cache. It checks the recorded requests and what the
 * listener stored in result, fromCache and temperature.
 */
package com.welrovan.smart.android.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welrovan.smart.android.weather.WeatherTestSupport;
import com.welrovan.smart.android.weather.model.WeatherResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MockWebServer server = new MockWebServer();
    private WeatherResult result;
    private boolean fromCache;
    private String temperature;
    /**
     * Keeps only the latest onResponse arguments; onError does nothing, so a failed load leaves
     * result null and the test stops on a NullPointerException.
     */
    private final WeatherApi.WeatherListener listener = new WeatherApi.WeatherListener() {
        @Override
        public void onResponse(WeatherResult weather, String temp, String tag, WeatherApi.API api, boolean cache) {
            result = weather;
            fromCache = cache;
            temperature = temp;
        }

        @Override
        public void onError(String error) {
        }
    };

    @Before
    public void setUp() {
        WeatherTestSupport.use(server);
        WeatherTestSupport.location(context, true, true);
    }

    private WeatherResult load() throws Exception {
        // Cleared first so that an answer from an earlier load in the same test cannot be returned
        // again.
        result = null;
        WeatherApi.loadCurrentWeather(context, WeatherApi.API.YAHOO, false, false, listener);
        WeatherTestSupport.settle();
        return result;
    }

    @Test
    public void yahooAnswerForThePlaceFillsTheResultAndIsKept() throws Exception {
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.YAHOO));
        WeatherResult w = load();
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/v1/public/yql", url.encodedPath());
        // The place granted in setUp, inside the YQL text.
        assertTrue(url.queryParameter("q").contains("text=\"(51.5,-0.12)\""));
        assertEquals(WeatherApi.API.YAHOO, w.getApi());
        assertEquals("London", w.getCityName());
        // 52 is Yahoo's temperature in its default Fahrenheit, left unconverted in the result.
        assertEquals(52.0, w.getTemp(), 0.01);
        assertEquals("weather_icon_rain", w.getmIdImage());

        // Same place, within the hour: the stored answer.
        assertEquals("London", load().getCityName());
        assertTrue(fromCache);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void yahooErrorFallsBackToOpenWeather() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(WeatherTestSupport.OPEN));
        WeatherResult w = load();
        // Skips the Yahoo request that got the 500; the next recorded request is OpenWeather's.
        server.takeRequest();
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/data/2.5/weather", url.encodedPath());
        assertEquals("imperial", url.queryParameter("units"));
        assertEquals(WeatherApi.API.OPEN, w.getApi());
        assertEquals("Sydney", w.getCityName());
        assertEquals(75, w.getClouds());
        // The answer's icon 04n ends in n, the night form, so the night cloudy icon is expected.
        assertEquals("weather_icon_cloudy_night", w.getmIdImage());
    }

    @Test
    public void cachedOpenWeatherIsGivenInCelsius() {
        WeatherTestSupport.cache(context, "open_json", WeatherTestSupport.OPEN);
        assertTrue(WeatherApi.setCacheData(context, null, null, listener));
        // OPEN holds 77 °F: (77 − 32) × 5 / 9 = 25.0, hence 25.0°C.
        assertEquals("25.0°C", temperature);
    }
}
