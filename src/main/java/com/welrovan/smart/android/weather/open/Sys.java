package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

/**
 * Country code and today's sunrise and sunset as Unix times in seconds.
 */
public class Sys {
    @SerializedName("country")
    private String country;
    @SerializedName("sunrise")
    private long sunrise;
    @SerializedName("sunset")
    private long sunset;

    public String getCountry() {
        return country;
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }
}
