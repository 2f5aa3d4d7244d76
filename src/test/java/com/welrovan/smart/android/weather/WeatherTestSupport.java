package com.welrovan.smart.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welrovan.smart.android.weather.common.WeatherPreference;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

/** Shared set-up of the weather tests: answers in the services' shapes, location, a local server. */
public final class WeatherTestSupport {
    /** Yahoo's answer for London in its default unit (°F, mph, inHg). */
    public static final String YAHOO = ("{'query':{'count':1,'results':{'channel':{"
            + "'location':{'city':'London','country':'United Kingdom','region':' England'},"
            + "'wind':{'direction':'230','speed':'11.41'},'atmosphere':{'humidity':'82','pressure':'29.77'},"
            + "'astronomy':{'sunrise':'7:58 am','sunset':'3:53 pm'},"
            + "'item':{'lat':'51.5074','long':'-0.1278','condition':{'code':'12','temp':'52','text':'Showers'}}}}}}")
            .replace('\'', '"');
    /** OpenWeather's answer for Sydney in imperial units, after sunset. */
    public static final String OPEN = ("{'coord':{'lon':151.21,'lat':-33.87},"
            + "'weather':[{'id':803,'main':'Clouds','description':'broken clouds','icon':'04n'}],"
            + "'main':{'temp':77,'pressure':1013,'humidity':60},'wind':{'speed':13.87,'deg':60},"
            + "'clouds':{'all':75},'sys':{'country':'AU','sunrise':1,'sunset':2},'name':'Sydney'}")
            .replace('\'', '"');

    /**
     * Retrofit calls back on the main looper (as on a device) only when it starts under the VM
     * name "Dalvik"; otherwise it calls back on OkHttp's thread, where views may not be touched.
     */
    public static void retrofitOnMainLooper() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Points both weather services at the server. */
    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("weather.yahoo.url", server.url("/v1/").toString());
        System.setProperty("weather.open.url", server.url("/data/2.5/").toString());
        return server;
    }

    /** Location permission as the user answered, and a last known place near London when enabled. */
    public static void location(Context context, boolean granted, boolean enabled) {
        if (granted) {
            shadowOf((android.app.Application) context.getApplicationContext())
                    .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(51.5);
        l.setLongitude(-0.12);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, enabled ? l : null);
    }

    /** The Yahoo answer as WeatherApi stores it after a fetch just now at the same place. */
    public static void cacheYahoo(Context context) {
        context.getSharedPreferences("_weather", Context.MODE_PRIVATE).edit()
                .putString("yahoo_json", YAHOO).putLong("last_update", System.currentTimeMillis())
                .putFloat("latitude", 51.5f).putFloat("longitude", -0.12f).commit();
        WeatherPreference.saveLastUpdateTimeMillis(context);
    }

    /** Lets the network and the main looper run until done (at most about 5 s). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private WeatherTestSupport() {
    }
}
