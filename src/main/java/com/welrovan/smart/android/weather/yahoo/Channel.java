/*
 * Gson target for the channel object under query.results. Each part is a nested object read by its
 * key, and a part missing from the answer stays null.
 */
package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * One place's forecast channel: where, wind, atmosphere, sun times and the current condition.
 */
public class Channel {
    @SerializedName("location")
    private Locations location;
    @SerializedName("wind")
    private Wind wind;
    @SerializedName("atmosphere")
    private Atmosphere atmosphere;
    @SerializedName("astronomy")
    private Astronomy astronomy;
    /**
     * item carries both the place's coordinates and the current condition.
     */
    @SerializedName("item")
    private Item item;

    public Locations getLocation() {
        return location;
    }

    public Wind getWind() {
        return wind;
    }

    public Atmosphere getAtmosphere() {
        return atmosphere;
    }

    public Astronomy getAstronomy() {
        return astronomy;
    }

    public Item getItem() {
        return item;
    }
}
