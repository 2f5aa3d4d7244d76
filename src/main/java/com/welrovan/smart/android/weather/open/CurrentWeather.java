/*
 * Gson fills each field from the JSON key named in its @SerializedName, building nested objects
 * from the other types in this package. A key missing from the answer leaves its field null, so
 * any getter here may return null.
 */
package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OpenWeatherMap's current weather answer (GET weather?lat=&lon=&units=&appid=).
 */
public class CurrentWeather {
    @SerializedName("coord")
    private Coord coordinates;
    /**
     * Kept in the order sent; it can hold several conditions.
     */
    @SerializedName("weather")
    private List<Weather> weather;
    @SerializedName("main")
    private Main main;
    @SerializedName("wind")
    private Wind windInfo;
    @SerializedName("clouds")
    private Clouds cloudsInfo;
    @SerializedName("sys")
    private Sys sys;
    @SerializedName("name")
    private String cityName;

    public Coord getCoordinates() {
        return coordinates;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWindInfo() {
        return windInfo;
    }

    public Clouds getCloudsInfo() {
        return cloudsInfo;
    }

    public Sys getSys() {
        return sys;
    }

    public String getCityName() {
        return cityName;
    }
}
