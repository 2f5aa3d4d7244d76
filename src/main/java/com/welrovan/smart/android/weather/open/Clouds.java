/*
 * Gson target for the clouds object in OpenWeatherMap's answer, held by CurrentWeather.
 */
package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

public class Clouds {
    /** Cloud cover in percent. */
    @SerializedName("all")
    private int cloudiness;

    public int getCloudiness() {
        return cloudiness;
    }
}
