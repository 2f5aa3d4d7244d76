package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

/**
 * Wind speed in the requested units (miles per hour for imperial) and direction in degrees.
 */
public class Wind {
    @SerializedName("speed")
    private float speed;
    @SerializedName("deg")
    private float degree;

    public float getSpeed() {
        return speed;
    }

    public float getDegree() {
        return degree;
    }
}
