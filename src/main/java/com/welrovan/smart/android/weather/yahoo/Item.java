package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * The channel's item: the place's coordinates (as the service's strings) and the current condition.
 */
public class Item {
    @SerializedName("lat")
    private String lat;
    @SerializedName("long")
    private String lon;
    @SerializedName("condition")
    private Condition condition;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public Condition getCondition() {
        return condition;
    }
}
