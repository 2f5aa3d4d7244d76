package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * Wind direction in degrees and speed in the channel's speed unit (sent as strings).
 */
public class Wind {
    @SerializedName("direction")
    private float direction;
    @SerializedName("speed")
    private float speed;

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }
}
