/*
 * Gson target for the coord object in OpenWeatherMap's answer: latitude and longitude in decimal
 * degrees.
 */
package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

public class Coord {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
