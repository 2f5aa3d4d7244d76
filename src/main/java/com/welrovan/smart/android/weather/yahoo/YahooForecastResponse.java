package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * The YQL answer of weather.forecast: {"query": {"results": {"channel": {...}}}}.
 */
public class YahooForecastResponse {
    @SerializedName("query")
    private Query query;

    public Query getQuery() {
        return query;
    }
}
