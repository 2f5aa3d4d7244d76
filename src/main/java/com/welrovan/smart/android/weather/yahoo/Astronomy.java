package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Astronomy Class represent a yahoo weather Astronomy analytics.
 *
 */

public class Astronomy {
    @SerializedName("sunrise")
    @Expose
    private String sunrise;
    @SerializedName("sunset")
    @Expose
    private String sunset;

    /**
     * Get Sunrise
     * @return String
     */
    public String getSunrise() {
        return sunrise;
    }

    /**
     * Set Sunrise
     * @param sunrise
     */
    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    /**
     * Get Sunset
     * @return String
     */
    public String getSunset() {
        return sunset;
    }

    /**
     * Set Sunset
     * @param sunset
     */
    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

}
