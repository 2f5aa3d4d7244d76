/*
 * A mutable holder that is filled one setter at a time and read by WeatherActivity through its
 * getters. The units of pressure depend on the service that filled it, so readers check getApi
 * before converting. Sunrise and sunset are kept as ready-to-show text: either copied from Yahoo's
 * text or formatted from OpenWeather's Unix seconds when set. Unset fields keep Java defaults:
 * null for objects and 0 for numbers.
 */
package com.welrovan.smart.android.weather.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.welrovan.smart.android.weather.util.WeatherApi;

import java.util.Date;

/**
 * The current weather as WeatherApi reads it from either service, in the units it asks for:
 * temperature in Fahrenheit, wind speed in miles per hour, pressure in inches of mercury (Yahoo)
 * or hPa (OpenWeather).
 */
public class WeatherResult {
    /**
     * Percent cloud cover; only OpenWeather supplies it, so for Yahoo it stays 0 and the screen
     * hides that row.
     */
    private int clouds;
    private float humidity;
    /**
     * Inches of mercury when api is YAHOO and hPa when it is OPEN; convert only after checking
     * getApi.
     */
    private float pressure;
    private String description;
    private String countryCode;
    /**
     * Both sun times hold display strings, whichever setter overload was used.
     */
    private String sunrise;
    private String sunset;
    private String cityName;
    private String latitude;
    private String longitude;
    private double temp;
    private float direction;
    private float speed;
    private String mIdImage;
    private String idIcon;
    private String mIdIconCode;
    /**
     * The service that produced this result; it stays null until setApi, and callers compare it
     * with ==.
     */
    private WeatherApi.API api;

    public int getClouds() {
        return clouds;
    }

    public void setClouds(int clouds) {
        this.clouds = clouds;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        // Surrounding whitespace is trimmed, and null is stored as null.
        this.countryCode = countryCode == null ? null : countryCode.trim();
    }

    public String getSunrise() {
        return sunrise;
    }

    /**
     * Yahoo sends the local time as text, e.g. "6:12 am".
     */
    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    /**
     * OpenWeather sends Unix seconds; shown as a time of day in the device's 12/24-hour format.
     */
    public void setSunrise(Context context, long unixSeconds) {
        // Formatted once, at set time, with the context's 12/24-hour setting; changing that
        // setting later does not reformat the stored text.
        this.sunrise = formatTime(context, unixSeconds);
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    /**
     * Same conversion as the Unix-seconds setSunrise overload.
     */
    public void setSunset(Context context, long unixSeconds) {
        this.sunset = formatTime(context, unixSeconds);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Degrees Fahrenheit.
     */
    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    /**
     * Miles per hour.
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * The theme's weather icon name, e.g. "weather_icon_sunny".
     */
    public String getmIdImage() {
        return mIdImage;
    }

    public void setmIdImage(String mIdImage) {
        this.mIdImage = mIdImage;
    }

    public void setIdIcon(String idIcon) {
        this.idIcon = idIcon;
    }

    public void setmIdIconCode(String mIdIconCode) {
        this.mIdIconCode = mIdIconCode;
    }

    public WeatherApi.API getApi() {
        return api;
    }

    public void setApi(WeatherApi.API api) {
        this.api = api;
    }

    private static String formatTime(Context context, long unixSeconds) {
        // Seconds are scaled to milliseconds for Date, e.g. 1,500,000,000 s becomes
        // 1,500,000,000,000 ms, then formatted as a time of day in the default time zone.
        return DateFormat.getTimeFormat(context).format(new Date(unixSeconds * 1000L));
    }
}
