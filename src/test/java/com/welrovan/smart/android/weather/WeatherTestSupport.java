package com.welrovan.smart.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welrovan.smart.android.weather.common.WeatherPreference;

import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

public final class WeatherTestSupport {
    /** Yahoo's answer for London in its default units (°F, mph, inHg). */
    public static final String YAHOO = ("{'query':{'results':{'channel':{"
            + "'location':{'city':'London','region':' England'},'wind':{'speed':'11.41'},"
            + "'atmosphere':{'humidity':'82','pressure':'29.77'},'astronomy':{'sunrise':'7:58 am'},"
            + "'item':{'lat':'51.5','long':'-0.12','condition':{'code':'12','temp':'52','text':'Showers'}}}}}}").replace('\'', '"');
    /** OpenWeather's answer for Sydney in imperial units, after sunset. */
    public static final String OPEN = ("{'coord':{'lon':151.2,'lat':-33.9},'weather':[{'id':803,'main':'Clouds','icon':'04n'}],"
            + "'main':{'temp':77,'pressure':1013,'humidity':60},'wind':{'speed':13.87,'deg':60},'clouds':{'all':75},"
            + "'sys':{'country':'AU','sunrise':1,'sunset':2},'name':'Sydney'}").replace('\'', '"');

    /** Retrofit calls back on the main looper (as on a device) only if it starts under VM name "Dalvik". */
    public static void retrofitOnMainLooper() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    /** Points both weather services at the (started) server. */
    public static void use(MockWebServer server) {
        retrofitOnMainLooper();
        System.setProperty("weather.yahoo.url", server.url("/v1/").toString());
        System.setProperty("weather.open.url", server.url("/data/2.5/").toString());
    }

    /** Location permission as granted; when enabled, a last known place near London. */
    public static void location(Context context, boolean granted, boolean enabled) {
        if (granted) {
            shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(51.5);
        l.setLongitude(-0.12);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, enabled ? l : null);
    }

    /** An answer ("yahoo_json" or "open_json") as WeatherApi stores it after a fetch just now here. */
    public static void cache(Context context, String key, String json) {
        context.getSharedPreferences("_weather", Context.MODE_PRIVATE).edit().putString(key, json)
                .putLong("last_update", System.currentTimeMillis()).putFloat("latitude", 51.5f).putFloat("longitude", -0.12f).commit();
        WeatherPreference.saveLastUpdateTimeMillis(context);
    }

    /** Lets the network answer and the main looper run (about a second). */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
