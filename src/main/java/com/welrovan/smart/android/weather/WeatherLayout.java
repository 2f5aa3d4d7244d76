/*
 * A clickable desktop view showing a weather icon and a temperature in the theme's "clock_date"
 * color. load() hides it when desktop weather info is off. Otherwise it shows cached data or a
 * message when location permission or providers are missing, and fetches from Yahoo through
 * WeatherApi once 30 minutes have passed since the last response. Every onResponse callback writes
 * the shared field time, which gates that refresh. A click sets WeatherActivity.isWeatherChanged
 * and opens the activity; onResume then reloads from cache once and clears the flag.
 */
package com.welrovan.smart.android.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.model.WeatherResult;
import com.welrovan.smart.android.weather.util.WeatherApi;
import com.welrovan.smart.android.widget.WeatherImageView;

import java.util.Locale;

public class WeatherLayout extends FrameLayout implements View.OnClickListener {

    private WeatherImageView mImage;
    private TextView tempText;
    private int textColor = Color.parseColor("#ffffffff");
    private int textColorDisable = Color.parseColor("#ffffffff");
    /**
     * Millis of the last response; starting at 0 makes the first load() always refresh.
     */
    private long time = 0;

    public WeatherLayout(Context context) {
        this(context, null);
    }

    public WeatherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.layout_weather, this);
        mImage = (WeatherImageView) findViewById(R.id.image_cloud);
        tempText = (TextView) findViewById(R.id.temp_view);

        textColor = ThemeHelper.get().getTheme().getColor("clock_date", Color.WHITE);
        // Same RGB as textColor at alpha 150 of 255 (about 59% opaque), used by setError when no
        // cached data can be shown.
        textColorDisable = Color.argb(150, Color.red(textColor), Color.green(textColor), Color.blue(textColor));

        tempText.setTextColor(textColor);

        setOnClickListener(this);
    }

    public void load(){
        if(!AppSettings.get().isDesktopWeatherInfo()){
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            // Without either location permission the message is empty, so only cached data or
            // blank text appears.
            if (!hasPersmission()) {
                setError("");
            } else if (!isLocationEnabled()){
                setError("No Location");
            } else {
                long cTime = System.currentTimeMillis();
                // 30 minutes is 1,800,000 ms; a load 20 minutes after the last response skips the
                // network call.
                if(cTime - time > 1000*60*30){
                    refresh(false);
                }
            }
        }
    }

    private void refresh(boolean forceUpdate) {
        WeatherApi.loadCurrentWeather(getContext(), WeatherApi.API.YAHOO, false, forceUpdate,
                new WeatherApi.WeatherListener() {
                    @Override
                    public void onResponse(WeatherResult weatherResult, String result, String icon, WeatherApi.API api, boolean isFromCache) {
                        // Recording the time here means later load() calls within 30 minutes skip
                        // refresh.
                        time = System.currentTimeMillis();
                        mImage.loadData(icon);
                        tempText.setTextColor(textColor);
                        boolean isCelsius = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
                        // The API temperature is treated as Fahrenheit and converted only for the
                        // "metric" unit: 77 gives (77 - 32) * 5 / 9 = 25.
                        float temp = (float) (isCelsius ? (weatherResult.getTemp() - 32.0) * 5.0 / 9.0 : weatherResult.getTemp());
                        // "%.0f" rounds to a whole number, so 24.6 shows as "25", with "C" or "F"
                        // appended after the resource string.
                        String tp = String.format(Locale.getDefault(), "%.0f", temp);
                        tempText.setText(getResources().getString(R.string.temperature_with_degree, tp) + (isCelsius ? "C" : "F"));
                    }

                    @Override
                    public void onError(String message) {
                        // A null or empty error is treated as missing location and falls back to
                        // cached data; other errors are only written to logcat.
                        if (message == null || message.isEmpty()){
                            setError("No Location");
                        } else {
                            Log.e("onError", message);
                        }
                    }
                });
    }

    public void onResume() {
        if (AppSettings.get().isDesktopWeatherInfo()) {
            // The flag is cleared after one reload so later resumes don't reload the cache again.
            if (WeatherActivity.isWeatherChanged) {
                loadChache();
                WeatherActivity.isWeatherChanged = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(AppSettings.get().isDesktopWeatherInfo()) {
            // Set before starting the activity so onResume on return picks up any changed
            // settings.
            WeatherActivity.isWeatherChanged = true;
            getContext().startActivity(new Intent(getContext(), WeatherActivity.class));
        }
    }

    private boolean isLocationEnabled() {
        LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or the network provider is enough for weather to be fetched.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasPersmission() {
        int s = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int s1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine or coarse location permission alone is enough.
        return s == PackageManager.PERMISSION_GRANTED || s1 == PackageManager.PERMISSION_GRANTED;
    }

    private void loadChache() {
        // Errors from the cache are ignored, leaving the current display as it is.
        WeatherApi.setCacheData(getContext(), mImage, tempText, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult weatherResult, String result, String icon, WeatherApi.API api, boolean isFromCache) {
                time = System.currentTimeMillis();
                mImage.loadData(icon);
                tempText.setTextColor(textColor);
                boolean isCelsius = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
                float temp = (float) (isCelsius ? (weatherResult.getTemp() - 32.0) * 5.0 / 9.0 : weatherResult.getTemp());
                String tp = String.format(Locale.getDefault(), "%.0f", temp);
                tempText.setText(getResources().getString(R.string.temperature_with_degree, tp) + (isCelsius ? "C" : "F"));
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void setError(String message) {
        boolean result = WeatherApi.setCacheData(getContext(), mImage, tempText, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult weatherResult, String result, String icon, WeatherApi.API api, boolean isFromCache) {
                time = System.currentTimeMillis();
                mImage.loadData(icon);
                tempText.setTextColor(textColor);
                boolean isCelsius = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
                float temp = (float) (isCelsius ? (weatherResult.getTemp() - 32.0) * 5.0 / 9.0 : weatherResult.getTemp());
                String tp = String.format(Locale.getDefault(), "%.0f", temp);
                tempText.setText(getResources().getString(R.string.temperature_with_degree, tp) + (isCelsius ? "C" : "F"));
            }

            @Override
            public void onError(String message) {
            }
        });
        // When setCacheData returns false, the message is shown in the dimmed color and the icon
        // is reset with resource id 0.
        if (!result) {
            tempText.setTextColor(textColorDisable);
            tempText.setText(message);
            mImage.setImageResource(0);
        }
    }
}
