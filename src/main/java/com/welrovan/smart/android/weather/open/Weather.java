package com.welrovan.smart.android.weather.open;

import com.google.gson.annotations.SerializedName;

/**
 * One condition: OpenWeatherMap's condition id (2xx-8xx), its group name ("Clouds") and icon code ("04d").
 */
public class Weather {
    @SerializedName("id")
    private long id;
    @SerializedName("main")
    private String main;
    @SerializedName("icon")
    private String icon;

    public long getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public String getIcon() {
        return icon;
    }
}
