package com.welrovan.smart.android.weather.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.smart.android.weather.util.Unit;

/**
 * The weather screen's settings: the temperature unit the user picked (°C "metric" by default,
 * °F "imperial") and when the weather was last fetched.
 */
public class WeatherPreference {
    private static final String PREFS = "weather_pref";
    private static final String KEY_UNIT = "temperature_unit";
    private static final String KEY_LAST_UPDATE = "last_update_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getTemperatureUnit(Context context) {
        return prefs(context).getString(KEY_UNIT, Unit.METRIC);
    }

    public static void setTemperatureUnit(Context context, String unit) {
        prefs(context).edit().putString(KEY_UNIT, unit).apply();
    }

    public static void saveLastUpdateTimeMillis(Context context) {
        prefs(context).edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
    }

    /**
     * 0 when the weather was never fetched.
     */
    public static long getLastUpdateTimeMillis(Context context) {
        return prefs(context).getLong(KEY_LAST_UPDATE, 0);
    }
}
