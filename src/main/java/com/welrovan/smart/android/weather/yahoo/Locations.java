/*
 * City and region names for the Yahoo channel's location, read by Gson from the keys city and
 * region.
 */
package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

public class Locations {
    @SerializedName("city")
    private String city;
    @SerializedName("region")
    private String region;

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }
}
