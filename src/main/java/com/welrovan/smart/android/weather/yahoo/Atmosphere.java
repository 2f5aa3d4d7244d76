package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * Humidity in percent and pressure in the channel's pressure unit; the service sends both as
 * strings, which Gson reads as numbers.
 */
public class Atmosphere {
    @SerializedName("humidity")
    private float humidity;
    @SerializedName("pressure")
    private float pressure;

    public float getHumidity() {
        return humidity;
    }

    public float getPressure() {
        return pressure;
    }
}
