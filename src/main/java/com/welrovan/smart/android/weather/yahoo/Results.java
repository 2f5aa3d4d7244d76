/*
 * Gson target for query.results, holding the single forecast channel.
 */
package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

public class Results {
    @SerializedName("channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
