package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

/**
 * Temperature in the requested units, pressure in hPa and humidity in percent.
 */
public class Main {
    @SerializedName("temp")
    private double temp;
    @SerializedName("pressure")
    private float pressure;
    @SerializedName("humidity")
    private float humidity;

    public double getTemp() {
        return temp;
    }

    public float getPressure() {
        return pressure;
    }

    public float getHumidity() {
        return humidity;
    }
}
