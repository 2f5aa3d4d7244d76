package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * Current condition: Yahoo's condition code (0-47, 3200), the temperature in the channel's unit and
 * its text, all sent as strings.
 */
public class Condition {
    @SerializedName("code")
    private String code;
    @SerializedName("temp")
    private String temp;
    @SerializedName("text")
    private String text;

    public String getCode() {
        return code;
    }

    public String getTemp() {
        return temp;
    }

    public String getText() {
        return text;
    }
}
