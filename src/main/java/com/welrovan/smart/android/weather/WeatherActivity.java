package com.welrovan.smart.android.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.model.WeatherResult;
import com.welrovan.smart.android.weather.util.Unit;
import com.welrovan.smart.android.weather.util.WeatherApi;
import com.welrovan.smart.android.widget.WeatherImageView;

import java.util.Date;
import java.util.Locale;

/**
 * The weather screen: the last weather of the current place in detail. It refreshes on pull or on
 * the refresh control (a forced load), switches between °C and °F, and asks for the location
 * permission and for location to be turned on when they are missing.
 */
public class WeatherActivity extends Activity {

    /**
     * Set when the shown weather may differ from the desktop widget's (the widget sets it before
     * opening this screen; a load or a unit change here sets it too). WeatherLayout reloads its
     * cache on resume while it is set, then clears it.
     */
    public static boolean isWeatherChanged = false;

    /** From inches of mercury to hPa. */
    private static final float HPA_PER_INHG = 33.8639f;
    /** From miles per hour to metres per second. */
    private static final float MS_PER_MPH = 0.44704f;
    private static final int REQUEST_LOCATION = 1;

    private SwipeRefreshLayout mSwipe;
    private CompoundButton mUnitToggle;
    private WeatherResult mWeather;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipe.setColorSchemeResources(R.color.swipe_blue, R.color.swipe_green, R.color.swipe_red);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipe.setRefreshing(true);
                load(true);
            }
        });

        mUnitToggle = (CompoundButton) findViewById(R.id.chkState);
        mUnitToggle.setChecked(!isCelsius());
        updateToggleText();
        mUnitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String[] values = getResources().getStringArray(R.array.pref_temperature_values);
                WeatherPreference.setTemperatureUnit(WeatherActivity.this, values[isChecked ? 1 : 0]);
                updateToggleText();
                isWeatherChanged = true;
                show(mWeather);
            }
        });

        show(WeatherApi.getChachedWeather(this));
        load(false);
    }

    private boolean isCelsius() {
        return !Unit.IMPERIAL.equals(WeatherPreference.getTemperatureUnit(this));
    }

    private void updateToggleText() {
        String[] entries = getResources().getStringArray(R.array.pref_temperature_entries);
        mUnitToggle.setText(entries[mUnitToggle.isChecked() ? 1 : 0]);
    }

    /**
     * Loads the current weather through WeatherApi; force skips its cache. Without permission it
     * asks for it, with location off it asks to turn it on, and offline it says so (WeatherApi
     * then answers from its cache).
     */
    private void load(boolean force) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mSwipe.setRefreshing(false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mSwipe.setRefreshing(false);
            showGpsAlert();
            return;
        }
        if (!WeatherApi.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        WeatherApi.loadCurrentWeather(this, WeatherApi.API.YAHOO, false, force, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult currentWeather, String temperature, String tag, WeatherApi.API api, boolean fromCache) {
                mSwipe.setRefreshing(false);
                isWeatherChanged = true;
                show(currentWeather);
            }

            @Override
            public void onError(String error) {
                mSwipe.setRefreshing(false);
                if (error != null && !error.isEmpty()) {
                    Toast.makeText(WeatherActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load(true);
        }
    }

    private void showGpsAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_gps_title)
                .setMessage(R.string.alert_gps_msg)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Shows a result in the chosen unit. WeatherApi asks both services for imperial units, so the
     * temperature is in °F and the wind in mph; the pressure is in inHg from Yahoo and hPa from
     * OpenWeather. Yahoo has no cloudiness, so that row is hidden for it.
     */
    private void show(WeatherResult weather) {
        mWeather = weather;
        if (weather == null) {
            return;
        }
        boolean celsius = isCelsius();
        setText(R.id.city_name, weather.getCityName());
        setText(R.id.country_code, weather.getCountryCode());
        double temp = celsius ? (weather.getTemp() - 32.0) * 5.0 / 9.0 : weather.getTemp();
        setText(R.id.main_temperature, getString(R.string.temperature_with_degree,
                String.format(Locale.getDefault(), "%.0f", temp)) + (celsius ? "C" : "F"));
        setText(R.id.main_description, weather.getDescription());
        ((WeatherImageView) findViewById(R.id.main_weather_icon)).loadData(weather.getmIdImage());

        float speed = celsius ? weather.getSpeed() * MS_PER_MPH : weather.getSpeed();
        setText(R.id.main_wind_speed, getString(celsius ? R.string.wind_speed_meters : R.string.wind_speed_miles,
                String.format(Locale.getDefault(), "%.1f", speed)));
        float hPa = weather.getApi() == WeatherApi.API.YAHOO ? weather.getPressure() * HPA_PER_INHG : weather.getPressure();
        setText(R.id.main_pressure, celsius
                ? getString(R.string.pressure_measurement_metric, String.format(Locale.getDefault(), "%.0f", hPa))
                : getString(R.string.pressure_measurement_imperial, String.format(Locale.getDefault(), "%.2f", hPa / HPA_PER_INHG)));
        setText(R.id.main_humidity, getString(R.string.percent_sign, String.format(Locale.getDefault(), "%.0f", weather.getHumidity())));
        boolean hasClouds = weather.getApi() == WeatherApi.API.OPEN;
        findViewById(R.id.lin_main_cloudiness).setVisibility(hasClouds ? View.VISIBLE : View.GONE);
        setText(R.id.main_cloudiness, getString(R.string.percent_sign, String.valueOf(weather.getClouds())));
        setText(R.id.main_sunrise, weather.getSunrise());
        setText(R.id.main_sunset, weather.getSunset());

        long updated = WeatherPreference.getLastUpdateTimeMillis(this);
        setText(R.id.main_last_update, updated == 0 ? "" : getString(R.string.last_update_label,
                DateFormat.getDateFormat(this).format(new Date(updated)) + " "
                        + DateFormat.getTimeFormat(this).format(new Date(updated))));
    }

    private void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
