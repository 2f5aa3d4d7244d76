package com.welrovan.smart.android.weather.yahoo;

import com.google.gson.annotations.SerializedName;

/**
 * The "query" object of a YQL answer; results is null when nothing matched.
 */
public class Query {
    @SerializedName("results")
    private Results results;

    public Results getResults() {
        return results;
    }
}
